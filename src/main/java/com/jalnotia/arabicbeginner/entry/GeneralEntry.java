/*
 * Serializable data holder for one learning entry: the text being learned and its native
 * translation, a pinyin field, an audio file name, an image name, a reminder flag, and progress
 * values (star, score, goal, passed state). Entries travel between screens as Serializable
 * arguments and intent extras, and the favorites screen reads them from and writes them back to
 * the bookmark database.
 */
package com.jalnotia.arabicbeginner.entry;

import java.io.Serializable;

public class GeneralEntry implements Serializable {

    /**
     * A fixed UID stops Java serialization from rejecting instances just because the class was
     * recompiled; changing the field set still changes what is written.
     */
    private static final long serialVersionUID = 1;

    int id = -1;
    String languageLearning = "";
    String pinyin = "";
    String mp3 = "";
    boolean isRemind;
    String languageNative = "";
    String icon = "";

    String langCode = "en";
    int star = 0;
    int score = 0;
    int positionPassed = -1;
    int goalScore = 200;

    boolean isPassed = false;

    public boolean isRemind() {
        return isRemind;
    }

    public void setRemind(boolean isRemind) {
        this.isRemind = isRemind;
    }

    public String getImage() {
        return icon;
    }

    public void setImage(String icon) {
        this.icon = icon;
    }

    public String getLanguageNative() {
        return languageNative;
    }

    public void setLanguageNative(String languageNative) {
        // Null is stored as an empty string, so getLanguageNative never returns null.
        // setLanguageLearning does the same, while the other string setters store null as given.
        if (languageNative == null) {
            this.languageNative = "";
            return;
        }
        this.languageNative = languageNative;
    }

    public GeneralEntry() {

    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguageLearning() {
        return languageLearning;
    }

    public void setLanguageLearning(String languageLearning) {
        if (languageLearning == null) {
            this.languageLearning = "";
            return;
        }
        this.languageLearning = languageLearning;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getScore() {
        // A negative stored score reads as 0; the field itself keeps the negative value.
        if (score < 0) {
            return 0;
        }
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPercent() {
        // Integer percentage of goalScore, capped at 100. Score 150 with goal 200 gives 75; score
        // 300 gives 150, which is cut to 100. It reads the raw field, so a negative score gives a
        // negative result, and goalScore must be nonzero.
        int percent = (score * 100) / goalScore;
        if (percent > 100) {
            return 100;
        }
        return percent;
    }

    public int getPositionPassed() {
        return positionPassed;
    }

    public void setPositionPassed(int positionPassed) {
        this.positionPassed = positionPassed;
    }

    public boolean isPassed() {
        return isPassed;
    }

    public void setPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }

    public int getGoalScore() {
        return goalScore;
    }

    public void setGoalScore(int goalScore) {
        this.goalScore = goalScore;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }
}
