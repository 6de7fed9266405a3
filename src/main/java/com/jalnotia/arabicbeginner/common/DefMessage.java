/*
 * String keys for Intent extras passed between screens: a phrase entry, three more numbered phrase
 * entries, a position, a list of phrase data and a search phrase.
 */
package com.jalnotia.arabicbeginner.common;

public class DefMessage {

    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";
    public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";
    public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";
    public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
    public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
    public static final String EXTRA_PHRASE_OF_SEARCH = "EXTRA_PHRASE_OF_SEARCH";
}
