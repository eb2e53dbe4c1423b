/*
 * Fields are private with getters only; answer is a boxed Boolean, so it has three states: true,
 * false and null.
 */
package app.ui;

/**
 * A driver's yes/no answer to an order question; the answer is null while unanswered.
 */
public class QuestionAnswer {
    private String question;
    private Boolean answer;

    public String getQuestion() {
        return question;
    }

    public Boolean getAnswer() {
        return answer;
    }
}
