package com.jalmerio.ansquestion.view.callback

interface AnswerReporter {
    /**
     * Both question identifiers are passed, and the score is a Float.
     */
    fun report(questionId: String, questionUuid: String,answer: String, score: Float)
}
