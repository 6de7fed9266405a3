/*
 * Plain JUnit checks, with no Android runner, of the pure helpers the quiz relies on.
 * Util.getRandomIndex draws from an inclusive range while avoiding one to three excluded values.
 * BaseVoiceRecognizer.similarity compares texts ignoring case and extra spaces. GeneralEntry's
 * percent is measured against the goal score and capped.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.voice.BaseVoiceRecognizer;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Rules the quiz rests on: picking distinct answer indexes, speech similarity, progress percent. */
public class QuizRulesTest {

    @Test
    public void randomIndexesAvoidTheExcludedOnes() {
        Set<Integer> firsts = new HashSet<>();
        // 200 rounds make it near certain that each allowed value is drawn at least once.
        for (int i = 0; i < 200; i++) {
            int r = Util.random(0, 3);
            assertTrue(r >= 0 && r <= 3);
            // Excluding 3 from the inclusive range 0..3 leaves 0, 1 and 2.
            int current = Util.getRandomIndex(3, 0, 3);
            assertNotEquals(3, current);
            firsts.add(current);
            int ran2 = Util.getRandomIndex(current, 0, 3);
            assertNotEquals(current, ran2);
            int ran3 = Util.getRandomIndex(current, ran2, 0, 3);
            assertTrue(ran3 != current && ran3 != ran2);
            int ran4 = Util.getRandomIndex(current, ran2, ran3, 0, 3);
            // Four distinct picks from 0..3 always sum to 6, so the last one is forced; for
            // example 2, 0 and 3 leave 1.
            assertEquals(6 - current - ran2 - ran3, ran4); // the one left
            // When the exclusions leave a single value in the range, the result is that value
            // every time.
            assertEquals(1, Util.getRandomIndex(0, 0, 1));
            assertEquals(2, Util.getRandomIndex(0, 1, 0, 2));
            assertEquals(3, Util.getRandomIndex(0, 1, 2, 0, 3));
        }
        // firsts can only hold 0, 1 and 2, so a size of 3 means each came up.
        assertEquals(3, firsts.size()); // every allowed index comes up
    }

    @Test
    public void similarityIsOneForSameTextAndGrowsWithLikeness() {
        assertEquals(1, BaseVoiceRecognizer.similarity("Hello world", "hello WORLD"), 0);
        // Leading, trailing and doubled spaces are ignored as well as case.
        assertEquals(1, BaseVoiceRecognizer.similarity(" hello  world ", "hello world"), 0);
        assertEquals(0, BaseVoiceRecognizer.similarity("abc", "xyz"), 0);
        // One differing letter in four gives 1 - 1/4 = 0.75.
        assertEquals(0.75, BaseVoiceRecognizer.similarity("abcd", "abcx"), 1e-9);
        double far = BaseVoiceRecognizer.similarity("elephant", "elxxxxnt");
        double near = BaseVoiceRecognizer.similarity("elephant", "elephxnt");
        assertTrue(0 < far && far < near && near < 1);
        // An empty or null side scores 0 and does not throw.
        assertEquals(0, BaseVoiceRecognizer.similarity("", "word"), 0);
        assertEquals(0, BaseVoiceRecognizer.similarity("word", null), 0);
    }

    @Test
    public void percentOfGoalIsCappedAt100() {
        GeneralEntry topic = new GeneralEntry();
        topic.setGoalScore(30);
        topic.setScore(16);
        // 16 * 100 / 30 is 53.33, which integer division cuts to 53.
        assertEquals(53, topic.getPercent());
        topic.setScore(30);
        // Reaching the goal gives 100, and going past it (95 of 30) stays at 100.
        assertEquals(100, topic.getPercent());
        topic.setScore(95);
        assertEquals(100, topic.getPercent());
        topic.setScore(-3); // a wrong first answer; shown as 0
        assertEquals(0, topic.getScore());
    }
}
