/*
 * Helpers for cutting a display name out of a path: two scans find the last occurrence of a
 * marker, substringBetween combines them, and extractName falls back to the last path segment.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.util;

public class TextUtils {

    /**
     * Start index of the last occurrence of target, or 0 when there is none; a non-empty source
     * with an empty target throws from charAt(0). Example: ("/a/b", "/") gives 2.
     */
    public static int findStartIndex(String source, String target){
        int lastMatching = 0;
        for (int i = 0; i< source.length(); i++){
            if (source.charAt(i) == target.charAt(0)){
                String checkString = "";
                int x = i;
                for (int j = 0; j< target.length(); j++){
                    try{
                        if (source.charAt(x) == target.charAt(j)){
                            checkString += source.charAt(x);
                        }
                        x++;
                    }catch (Exception e){

                    }
                }
                if (checkString.equals(target)){
                    lastMatching = x-target.length();
                }
            }
        }
        return lastMatching;
    }

    /**
     * Same scan, but it returns the index just past the last match; ("/a/b", "/") gives 3.
     */
    public static int findEndIndex(String source, String target){
        int lastMatching = 0;
        for (int i = 0; i< source.length(); i++){
            if (source.charAt(i) == target.charAt(0)){
                String checkString = "";
                int x = i;
                for (int j = 0; j< target.length(); j++){
                    try{
                        if (source.charAt(x) == target.charAt(j)){
                            checkString += source.charAt(x);
                        }
                        x++;
                    }catch (Exception e){

                    }
                }
                if (checkString.equals(target)){
                    lastMatching = x;
                }
            }
        }
        return lastMatching;
    }

    public static String substringBetween(String source, String start, String end){
        int startIndex = findEndIndex(source, start);
        int endIndex = findStartIndex(source, end);
        // Takes the text after the last start marker up to the last end marker; e.g.
        // ("/a/Draft.VM", "/", ".VM") gives "Draft". It throws if the last end marker lies before
        // that point.
        return source.substring(startIndex, endIndex);
    }

    /**
     * Display name of a file or folder path: the text between the last start and end markers, or,
     * when a marker is empty, the last path segment without its extension. Example:
     * ("/Drafts/Draft 1.VM", "", "") gives "Draft 1".
     */
    public static String extractName(String path, String start, String end){
        if (!start.isEmpty() && !end.isEmpty()){
            return substringBetween(path, start, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".nomedia", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
