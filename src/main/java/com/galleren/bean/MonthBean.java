/*
 * Holds a month's name, number and amount as text, with an int state.
 */
package com.galleren.bean;

public class MonthBean {

    public String monthname="";
    public String monthNumber="";
    public String monthAmount="";
    public int state=0;
    public MonthBean()
    {

    }
}
