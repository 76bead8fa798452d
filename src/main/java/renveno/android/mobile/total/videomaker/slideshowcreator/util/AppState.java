/*
 * Holds only static fields that screens read and write directly. Nothing here resets them, so
 * values and list contents last for the life of the process until some screen clears them. Strings
 * start as null, ints as 0 and booleans as false.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

import java.util.ArrayList;

/**
 * Process-wide state the screens hand on to each other. One field per value; lists start empty.
 */
public class AppState {

    /** External storage directory that every working folder lives under. */
    public static String rootPath;

    /** Photos in the arrange grid, in grid order. */
    public static ArrayList<String> paths = new ArrayList<String>();

    /** Picks waiting to be merged into the grid. */
    public static ArrayList<String> sharedPaths = new ArrayList<String>();

    /** Photos dragged out of the grid. */
    public static ArrayList<String> deletedPaths = new ArrayList<String>();

    /** True when the grid differs from the draft it was opened from. */
    public static boolean dirty;

    /** Number of rendered photos. */
    public static int imageCount;

    /** Video to play, share or delete. */
    public static String videoPath;

    /** Draft folder being edited, or null. */
    public static String selectedDraftPath;

    public static ArrayList<String> mediaPaths = new ArrayList<String>();

    /** Slideshow: the slides shown in the preview, and the list that counts them; covers included. */
    public static ArrayList<String> slidePaths = new ArrayList<String>();
    public static ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * These stay null until a screen sets them, so readers must allow for null.
     */
    public static String frontCoverPath, backCoverPath, themePath, audioFile, colorPath, frameRate, tempPath;
    public static int totalDuration, maxProgress, savedSlideIndex, redFilter, greenFilter, yellowFilter;
    public static boolean colorSelected;
    /**
     * volatile makes a write from one thread visible to reads on other threads without locking.
     */
    public static volatile boolean videoCreated;
    public static ArrayList<String> localThemes = new ArrayList<String>();
    /**
     * Each name on these lines is its own separate list.
     */
    public static ArrayList<String> frontUrls = new ArrayList<String>(), backUrls = new ArrayList<String>();
    public static ArrayList<String> themeUrls = new ArrayList<String>(), themeNames = new ArrayList<String>();
    public static ArrayList<String> categoryNames = new ArrayList<String>(), categoryIds = new ArrayList<String>();

    /** Picker screens: set when a picker is closed with back; true while the main screen runs; every path handed on from the notification picker. */
    public static boolean pickerClosed;
    public static boolean mainRunning;
    public static ArrayList<String> allSelectedPaths = new ArrayList<String>();

    /** Reset by the home screen on a fresh start; nothing else reads it. */
    public static String selectedFolder;
    public static ArrayList<String> effectList = new ArrayList<String>(), transitionList = new ArrayList<String>();
}
