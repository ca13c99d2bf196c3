package net.landelio.chinajoy.entity.bean;

/**
 * Public fields with no defaults, so both stay null until assigned.
 */
public class QuestionCategory{
    public String title;
    public String id;
}
