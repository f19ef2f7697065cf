/*
 * Fixed indexes, shared by all languages, that pick a string out of one language's StringTable;
 * getString reads by position only, so each number must match the line order of every language
 * file.
 */
package Main;

/**
 * Indexes into a StringTable: string n is line n of the language's file.
 */
public interface TextTable {
    /**
     * The numbers run from 0 with no gaps, each a line position: inserting a constant here shifts
     * every later one and needs a new line at that spot in each language file.
     */
    public static final int ENGLISH = 0;
    public static final int GERMAN = 1;
    public static final int SPANISH = 2;
    public static final int FRENCH = 3;
    public static final int ITALIAN = 4;
    public static final int PORTUGUESE = 5;
    public static final int POLISH = 6;
    public static final int RUSSIAN = 7;
    public static final int YES = 8;
    public static final int NO = 9;
    public static final int PLAY = 10;
    public static final int OPTIONS = 11;
    public static final int EXIT = 12;
    public static final int MUSIC = 13;
    public static final int VIBRATION = 14;
    public static final int CREDITS = 15;
    public static final int MORE_GAMES = 16;
    public static final int LANGUAGE = 17;
    public static final int HIGH_SCORES = 18;
    public static final int HELP = 19;
    public static final int RESUME = 20;
    public static final int MAIN_MENU = 21;
    public static final int EASY = 22;
    public static final int MEDIUM = 23;
    public static final int HARD = 24;
    public static final int LOCKED = 25;
    public static final int SOUND_PROMPT = 26;
    public static final int EXIT_PROMPT = 27;
    public static final int INFO_TEXT = 28;
    public static final int LINK_TEXT = 29;
    public static final int RANKING_TITLE_1 = 30;
    public static final int RANKING_TITLE_2 = 31;
    public static final int RANKING_TITLE_3 = 32;
    public static final int NEW_HIGH_SCORE = 33;
    public static final int RANK = 34;
    public static final int ENTER_NAME = 35;
    public static final int ROUND = 36;
    public static final int TIME_PREFIX = 37;
    public static final int TIME_SUFFIX = 38;
    public static final int ROUND_COMPLETE = 39;
    public static final int TRY_AGAIN = 40;
    public static final int GAME_OVER = 41;
    public static final int RESULT = 42;
    /**
     * FIRST_HINT follows at 44 and its four pages end at 47, so a language file needs at least 48
     * lines, or getString throws ArrayIndexOutOfBoundsException for the missing indexes.
     */
    public static final int ALL_ROUNDS_COMPLETE = 43;
    /**
     * The four help pages are FIRST_HINT + 0 to FIRST_HINT + 3.
     */
    public static final int FIRST_HINT = 44;
}
