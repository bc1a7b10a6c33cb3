package com.galleren.interfaces;

/**
 * Edit and delete actions of a group row, by list position.
 */
public interface AddEditGroupInterface {
    void EditGroup(int position);

    void DeleteGroup(int position);
}
