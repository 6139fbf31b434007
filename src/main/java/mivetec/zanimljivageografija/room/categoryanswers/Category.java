/*
 * Lists the answer categories, each tied to a fixed int, and converts between a constant and that
 * int in both directions.
 */
package mivetec.zanimljivageografija.room.categoryanswers;

/**
 * Each value equals the matching CategoryHelper code and is what the INTEGER category column
 * stores.
 */
public enum Category {
    COUNTRY(0),
    CITY(1),
    RIVER(2),
    LAKE(3),
    SEA(4),
    MOUNTAIN(5),
    PLANT(6),
    ANIMAL(7),
    SERBIAN_NAME(8),
    SPORT(9),
    FOOTBALL_CLUB(10),
    BRAND(11),
    MOVIE(12),
    SERIES(13);

    private final int value;

    Category(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value that belongs to no category.
     */
    public static Category getCategoryFromValue(int value) {
        // A linear search over all fourteen constants, e.g. 5 gives MOUNTAIN and 14 gives null.
        for (Category category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        return null;
    }
}
