/*
 * One question type's id and name, as filled from the cs/types list by CustomerServiceRequest.
 */
package com.mimebex.sdk.base.entity;

/**
 * A type of customer-service question.
 */
public class QuestionType {
    public String id;
    public String name;

    public void setId(String value) {
        id = value;
    }

    public void setName(String value) {
        name = value;
    }
}
