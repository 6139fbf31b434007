/*
 * Builds the seven-slot category sequence for a round from the user's selections in MyApplication,
 * converts it to Category values, and scores or checks answers through CategoryAnswersRepository.
 * The repository lookups report back through callbacks, so each checking method fills a result
 * array by position and uses a counter to call its own callback once every lookup has reported.
 * checkBatchCategoriesAnswers runs checkCategoriesAnswers once per map key and gathers those
 * arrays. None of the checking methods calls back for an empty input, because no lookup ever
 * completes.
 */
package mivetec.zanimljivageografija.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.repositories.category.CategoryAnswersRepository;
import mivetec.zanimljivageografija.repositories.category.model.CategoryMultipleAnswer;
import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;

public class CategoryHelper {

    /**
     * Integer codes for the categories; these are the values stored in a category sequence and
     * passed to Category.getCategoryFromValue.
     */
    public static final int COUNTRY = 0;
    public static final int CITY = 1;
    public static final int RIVER = 2;
    public static final int LAKE = 3;
    public static final int SEA = 4;
    public static final int MOUNTAIN = 5;
    public static final int PLANT = 6;
    public static final int ANIMAL = 7;
    public static final int SERBIAN_NAME = 8;
    public static final int SPORT = 9;
    public static final int FOOTBALL_CLUB = 10;
    public static final int BRAND = 11;
    public static final int MOVIE = 12;
    public static final int SERIES = 13;

    public interface WonPointsCallback {
        void onPointsCalculated(int[] points);
    }

    /**
     * Receives the points array for every key of the batch map at once.
     */
    public interface BatchWonPointsCallback {
        void onBatchPointsCalculated(Map<String, int[]> resultsByKey);
    }

    public interface CategoriesWithAnswersCallback {
        void onCategoriesWithAnswers(boolean[] result);
    }

    /**
     * Fills seven slots in order, giving each slot the first selected category in the chain that
     * is not yet placed. The geography categories from COUNTRY to MOUNTAIN may only take slots up
     * to their own code, so COUNTRY can only be slot 0. With countries, cities, plants, animals,
     * sports, brands and movies selected, the result is [0, 1, 6, 7, 9, 11, 12]. A slot that no
     * branch matches keeps the default 0, which is the COUNTRY code.
     */
    public static int [] getCategorySequence(MyApplication application) {
        int[] lCategories = new int[7];

        for (int i = 0; i < lCategories.length; i++) {
            if (i <= 0 && application.isCountriesSelected()) {
                lCategories[i] = COUNTRY;
            } else if (i <= 1 && application.isCitiesSelected() && !contains(lCategories, CITY)) {
                lCategories[i] = CITY;
            } else if (i <= 2 && application.isRiversSelected() && !contains(lCategories, RIVER)) {
                lCategories[i] = RIVER;
            } else if (i <= 3 && application.isLakesSelected() && !contains(lCategories, LAKE)) {
                lCategories[i] = LAKE;
            } else if (i <= 4 && application.isSeaSelected() && !contains(lCategories, SEA)) {
                lCategories[i] = SEA;
            } else if (i <= 5 && application.isMountainsSelected() && !contains(lCategories, MOUNTAIN)) {
                lCategories[i] = MOUNTAIN;
            } else if (application.isPlantsSelected() && !contains(lCategories, PLANT)) {
                lCategories[i] = PLANT;
            } else if (application.isAnimalsSelected() && !contains(lCategories, ANIMAL)) {
                lCategories[i] = ANIMAL;
            } else if (application.isSerbianNamesSelected() && !contains(lCategories, SERBIAN_NAME)) {
                lCategories[i] = SERBIAN_NAME;
            } else if (application.isSportsSelected() && !contains(lCategories, SPORT)) {
                lCategories[i] = SPORT;
            } else if (application.isFootballClubsSelected() && !contains(lCategories, FOOTBALL_CLUB)) {
                lCategories[i] = FOOTBALL_CLUB;
            } else if (application.isBrandsSelected() && !contains(lCategories, BRAND)) {
                lCategories[i] = BRAND;
            } else if (application.isMoviesSelected() && !contains(lCategories, MOVIE)) {
                lCategories[i] = MOVIE;
            } else if (application.isSeriesSelected()) {
                lCategories[i] = SERIES;
            }
        }
        return lCategories;
    }

    /**
     * Asks the repository, once per answer, for a correct-answer count and stores ten points per
     * count at that answer's own index, so the array keeps input order whatever order the replies
     * arrive in. The AtomicInteger counts replies and the callback fires on the last one; for
     * example, counts 2, 0 and 1 give [20, 0, 10].
     */
    public static void checkCategoriesAnswers(final Context context, List<CategoryAnswer> categoryAnswerList, final WonPointsCallback callback) throws Error {
        final CategoryAnswersRepository lCategoryAnswersRepository = new CategoryAnswersRepository(context);

        final int[] lPoints = new int[categoryAnswerList.size()];

        final AtomicInteger lCalculatedPoints = new AtomicInteger(0);

        for (int i = 0; i < categoryAnswerList.size(); i++) {
            final int lIndex = i;
            lCategoryAnswersRepository.getCorrectAnswerNum(new CategoryMultipleAnswer(categoryAnswerList.get(i)), lCorrectNum -> {
                lPoints[lIndex] = lCorrectNum * 10;
                if (lCalculatedPoints.addAndGet(1) == categoryAnswerList.size()) {
                    callback.onPointsCalculated(lPoints);
                }
            });
        }
    }

    /**
     * Runs checkCategoriesAnswers for each key and stores each result under its key. The outer
     * callback fires once the map holds as many entries as the input has keys, and it hands over
     * the whole map. An empty input map, or any empty answer list, means it never fires.
     */
    public static void checkBatchCategoriesAnswers(final Context context, final Map<String, List<CategoryAnswer>> categoryAnswerList, final BatchWonPointsCallback callback) {
        final Map<String, int[]> lResultsMap = new HashMap<>();

        final List<String> lKeys = new ArrayList<>(categoryAnswerList.keySet());

        for (String key : lKeys) {
            checkCategoriesAnswers(context, categoryAnswerList.get(key), new WonPointsCallback() {
                @Override
                public void onPointsCalculated(int[] result) {
                    lResultsMap.put(key, result);
                    if (lResultsMap.size() >= categoryAnswerList.size()) {
                        callback.onBatchPointsCalculated(lResultsMap);
                    }
                }
            });
        }
    }

    /**
     * Asks the repository whether each category has answers for the given letter and stores each
     * reply at the category's index, so the boolean array lines up with categoryList. As in
     * checkCategoriesAnswers, the callback fires after the last reply.
     */
    public static void getCategoriesWithAnswers(Context context, List<Category> categoryList, String letter, final CategoriesWithAnswersCallback callback) throws Error {
        final CategoryAnswersRepository lCategoryAnswersRepository = new CategoryAnswersRepository(context);

        final boolean[] lCategoriesWithAnswers = new boolean[categoryList.size()];

        final AtomicInteger lCalculated = new AtomicInteger(0);

        for (int i = 0; i < categoryList.size(); i++) {
            final int lIndex = i;
            lCategoryAnswersRepository.hasAnswers(categoryList.get(i), letter, result -> {
                lCategoriesWithAnswers[lIndex] = result;
                if (lCalculated.addAndGet(1) == categoryList.size()) {
                    callback.onCategoriesWithAnswers(lCategoriesWithAnswers);
                }
            });
        }
    }

    /**
     * Maps each code to its Category in the same order, so the list lines up with the sequence;
     * repeated codes stay repeated.
     */
    public static List<Category> getCategoryList(int[] categorySequence) {
        List<Category> lCategories = new ArrayList<>();

        for (int lValue : categorySequence) {
            lCategories.add(Category.getCategoryFromValue(lValue));
        }

        return lCategories;
    }

    /**
     * Linear scan, used to keep a category from taking a second slot in getCategorySequence.
     */
    private static boolean contains(int[] array, int value) {
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }
}
