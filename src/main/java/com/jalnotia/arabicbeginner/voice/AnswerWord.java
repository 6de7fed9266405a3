/*
 * Pairs a word with its correct position and the user's choice, which starts at -1, so isCorrect
 * is false for any non-negative correct position until setUserAnswer runs.
 */
package com.jalnotia.arabicbeginner.voice;

public class AnswerWord {
	public String word;
	public int correctPossion;
	public int userChoosePosstion;
	public AnswerWord(String word,int correctPossion){
		this.word = word;
		this.correctPossion = correctPossion;
		userChoosePosstion = -1;
	}
	public void setUserAnswer(int position){
		userChoosePosstion = position;
	}
	public boolean isCorrect(){
		return userChoosePosstion == correctPossion;
	}
}
