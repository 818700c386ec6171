// Helper of the ad network stand-ins (GDT, Pangle, Baidu): what a network says of the ads it serves for a unit id,
// read from the query part of the id it was given, e.g. "9001?app=com.example.game&ecpm=12340&duration=15000":
// app, the package of the app the ad downloads (none: not an app ad); ecpm, the ad's price; duration, the video's
// length in ms; ticket, the ad's ticket (Pangle's media extra); click=1, a GDT reward ad is clicked during its show.
package stub.ads;

public final class UnitTerms {
    private UnitTerms() {
    }

    public static String get(String unitId, String name) {
        int query = unitId == null ? -1 : unitId.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String pair : unitId.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    public static int getInt(String unitId, String name) {
        try {
            String value = get(unitId, name);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
