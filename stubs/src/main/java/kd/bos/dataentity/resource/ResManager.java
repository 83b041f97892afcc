// Stand-in for the platform host's (kd.bos) resource manager: gives the text as written.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Gives the description as written, ignoring the resource ID; the platform gives the text in
     * the user's language.
     */
    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        return description;
    }
}
