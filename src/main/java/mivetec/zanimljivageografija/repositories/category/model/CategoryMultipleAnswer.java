/*
 * Turns one free-text answer into a deduplicated array of candidate answers for lookup. The
 * constructor strips the category word for rivers, lakes and seas, then splits the text on commas.
 * It then removes duplicates in three passes: exact repeats, entries whose Serbian letters
 * transliterate to an entry already present, and entries whose letters and digits alone equal an
 * entry already present. The output order is not the input order, because the first pass goes
 * through a HashSet.
 */
package mivetec.zanimljivageografija.repositories.category.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;

public class CategoryMultipleAnswer {
    private Category category;
    private String[] answers;
    private String letter;

    public CategoryMultipleAnswer(CategoryAnswer categoryAnswer) {
        this.category = categoryAnswer.getCategory();
        this.answers = getMultipleAnswers(this.category, categoryAnswer.getAnswer());
        this.letter = categoryAnswer.getLetter();
    }

    public Category getCategory() {
        return category;
    }

    public String[] getAnswers() {
        return answers;
    }

    public String getLetter() {
        return letter;
    }

    private String[] getMultipleAnswers(Category category, String answer) {
        switch (category) {
            case RIVER:
                // replace removes every occurrence and is case-sensitive, so "Reka" stays. For
                // example, "Drina reka" becomes "Drina " with the trailing space kept.
                answer = answer.replace("reka", "");
                break;
            case LAKE:
                answer = answer.replace("jezero", "");
                break;
            case SEA:
                answer = answer.replace("more", "");
                break;
        }
        // Nothing is trimmed, so "Sava, Drina" yields "Sava" and " Drina".
        String[] tokenizedAnswers = answer.split(",");
        return removeDuplicateAnswers(tokenizedAnswers);
    }

    private String[] removeDuplicateAnswers(String[] answers) {
        Set<String> answersSet = new HashSet<>();
        Collections.addAll(answersSet, answers);
        String[] starratedAnswers = removeSerbianLetterDuplicates(answersSet.toArray(new String[0]));
        return removeSpecialCharactersDuplicates(starratedAnswers);
    }

    /**
     * Keeps a Serbian-letter answer only if its transliteration is not already among the answers.
     * Example: {"Niš", "Nis"} splits into ["Niš"] and ["Nis"]; replaceLetters("Niš") gives "Nis",
     * which is already present, so the result is ["Nis"]. Only the five lowercase letters are
     * keys, so uppercase forms such as 'Č' are not detected.
     */
    private String[] removeSerbianLetterDuplicates(String[] answers) {
        Map<Character, String> serbianLettersMap = new HashMap<>();
        serbianLettersMap.put('č', "c");
        serbianLettersMap.put('ć', "c");
        serbianLettersMap.put('đ', "dj");
        serbianLettersMap.put('ž', "z");
        serbianLettersMap.put('š', "s");

        List<String> serbianLetters = new ArrayList<>();
        List<String> englishLetters = new ArrayList<>();

        for (String answer: answers) {
            if (contains(answer, serbianLettersMap.keySet())) {
                serbianLetters.add(answer);
            } else {
                englishLetters.add(answer);
            }
        }

        // Plain answers go first and are always kept; the Serbian answers that survive are
        // appended after them.
        List<String> finalAnswers = new ArrayList<>(englishLetters);
        for (String serbianAnswer : serbianLetters) {
            if (!finalAnswers.contains(replaceLetters(serbianAnswer, serbianLettersMap))) {
                finalAnswers.add(serbianAnswer);
            }
        }

        return finalAnswers.toArray(new String[0]);
    }

    private boolean contains(String answer, Set<Character> characters) {
        for (char c : answer.toCharArray()) {
            if (characters.contains(c)) {
                return true;
            }
        }
        return false;
    }

    private String replaceLetters(String answer, Map<Character, String> serbianLettersMap) {
        StringBuilder finalAnswer = new StringBuilder();
        for (char c: answer.toCharArray()) {
            if (serbianLettersMap.containsKey(c)) {
                finalAnswer.append(serbianLettersMap.get(c));
            } else {
                finalAnswer.append(c);
            }
        }
        return finalAnswer.toString();
    }

    /**
     * Uses the same pattern for characters that are neither letters nor digits, which includes
     * spaces and punctuation. Example: ["Dunav", "Dunav*"] keeps "Dunav" and drops "Dunav*"
     * because stripping gives "Dunav". A starred answer is compared with answers already added
     * only by their full text, so " Sava" and "Sava " both stay when there is no plain "Sava".
     */
    private String[] removeSpecialCharactersDuplicates(String[] answers) {
        List<String> starratedAnswers = new ArrayList<>();
        List<String> answersWithoutStar = new ArrayList<>();

        for (String answer: answers) {
            if (containSpecialCharacters(answer)) {
                starratedAnswers.add(answer);
            } else {
                answersWithoutStar.add(answer);
            }
        }

        List<String> finalAnswers = new ArrayList<>(answersWithoutStar);
        for (String starredAnswer: starratedAnswers) {
            if (!finalAnswers.contains(removeSpecialCharacters(starredAnswer))) {
                finalAnswers.add(starredAnswer);
            }
        }

        return finalAnswers.toArray(new String[0]);
    }

    private boolean containSpecialCharacters(String answer) {
        for (char c : answer.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                return true;
            }
        }
        return false;
    }

    private String removeSpecialCharacters(String answer) {
        StringBuilder finalAnswer = new StringBuilder();
        for (char c: answer.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                finalAnswer.append(c);
            }
        }
        return finalAnswer.toString();
    }
}
