/*
 * Holds app-wide configuration and per-device storage helpers as static state. loadSettings
 * decrypts a bundled config asset once and fills the static fields. It then passes product
 * identity to ProductKeyGenerator to derive the product key and compares the stored activation
 * code with the generated one. It expands message templates with fillTemplate and makes sure the
 * bookmark and result XML files exist. Bookmarks and results live in small XML files that are
 * parsed with Jsoup's XML parser, edited by prepending or removing elements under the root, and
 * written back whole. Other methods derive phone numbers and an SMS sender pattern from config
 * strings, and gather usage data for a remote endpoint whose reply can clear the activation flag;
 * most of them read fields that loadSettings fills, which until then hold their defaults or null.
 */
package com.qualera.gen;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.ChallengeActivity;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.ExamResultActivity;
import com.gallatec.qualera.LiteratureActivity;
import com.gallatec.qualera.LiteratureChaptersActivity;
import com.gallatec.qualera.LiteratureContentActivity;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.ProfileActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.SubjectActivity;
import com.gallatec.qualera.VirtualAssistantActivity;
import com.gallatec.qualera.WebsiteActivity;
import com.qualera.content.Subject;
import com.qualera.license.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class AppSettings {
    public static String productName;
    public static String productVersion;
    public static String authorId;
    public static String productKey;
    public static String activationCode;
    public static String productShortName;
    public static String appIdentifier;
    public static String remoteData;
    public static String questionCount;
    public static String objectiveQuestionCount;
    public static String theoryQuestionCount;
    /**
     * Names of the results and bookmarks files, resolved through FileUtils.getFile;
     * ensureStorageFiles seeds each with emptyXml when it is empty or missing.
     */
    public static String resultsFileName = "fn2.tf";
    public static String bookmarksFileName = "fn3.tf";
    /**
     * Seed content for an empty store, and the marker loadBookmarks and loadResults test for: when
     * the file text equals this exact string they return an empty list without parsing, and any
     * other text is parsed.
     */
    public static String emptyXml = "<xml></xml>";
    /**
     * Filled by loadSettings from the config entry "data", parsed as a JSON array of strings.
     */
    public static String[] lessonDirectories = null;
    /**
     * Set by loadSettings from comparing the stored activation code with
     * ProductKeyGenerator.activationKey; checkActivationRemotely can turn it back to false.
     */
    public static boolean activated = false;
    public static String supportEmail = "";
    /**
     * May hold several numbers; firstSupportNumber splits it on any run of characters other than
     * digits and '+'.
     */
    public static String supportPhone = "08000000001, 08000000002";
    public static String productUrlTemplate = "https://www.examvendor.example/product.php?pn={0}&pv={1}&pk={2}";
    public static String facebookUrl = "https://www.facebook.com/examvendor";
    public static String primaryColor = "";
    public static String secondaryColor = "";
    public static String menuColor = "";
    public static String aboutText = "";
    public static String pendingText = "";
    public static String websitePages = "";
    /**
     * Split the same way by firstSmsNumber and buildSmsParserPattern; only parts of 11 to 14
     * characters feed the pattern.
     */
    public static String smsParserNumber = "08000000003";
    public static Boolean enabledFlag = true;
    public static String examName = "";
    public static String activateUrl = "https://www.examvendor.example/activate";
    public static String salesUrl = "https://www.examvendor.example/sales";
    public static String unitPrice = "1500";
    public static String unitPriceFormatted = "1,500";
    public static String deviceType = "ANDROID";
    public static String bankAccountInfo = "Bank Name: GTBank\r\nAccount Number: 0123456789\r\nAccount Name: Example Company Limited\r\nAccount Type: Current\r\n\r\nBank Name: Zenith\r\nAccount Number: 0123456789\r\nAccount Name: Example Company Limited\r\nAccount Type: Current";
    public static String officeAddress = "";
    public static String playStoreUrl = "";
    public static Boolean allowPin = true;
    public static Boolean allowBuy = true;
    public static Boolean allowSalesPointPay = true;
    public static Boolean allowCardPay = true;
    public static Boolean allowBankPay = true;
    /**
     * Filled from the WebsitePages config lines, in the order the lines appear.
     */
    public static LinkedHashMap<String, String> websitePageMap = new LinkedHashMap<>();

    public static String feedbackDir = "feedback";
    public static String resDir = "res";
    public static String miscDir = "misc";
    public static String dataDir = "data";
    public static String imgsDir = "imgs";
    public static String advDir = "adv";
    public static String settingsFileName = "ssetting.tds";
    public static String configFileName = "mconf.tdl";
    /**
     * Newest term first; saved as one comma-joined string through Preferences.setUsers and rebuilt
     * by loadSearchHistory.
     */
    public static List<String> recentSearches = new ArrayList<>();
    /**
     * Set only as the last step of loadSettings, so a load that throws part way leaves it false,
     * and the next call repeats the whole load.
     */
    public static boolean initialized = false;
    public static String notActivatedPracticeMsg = "";
    public static String dictionaryNotActivatedMsg = "";
    /**
     * Shared instance used by buildUsageParams; loadSettings and checkActivationRemotely each
     * create their own local Gson.
     */
    public static Gson gson = new Gson();

    /**
     * Asset path whose presence loadSettings stores in hasChallengeData.
     */
    public static final String ducFile = AppUtils.joinPath(new String[]{"app", "duc.txt"});
    public static final String vadFile = AppUtils.joinPath(new String[]{"app", "vad.txt"});
    /**
     * These availability flags start as true and are replaced by asset checks near the end of
     * loadSettings.
     */
    public static boolean contentReady = true;
    public static boolean hasDictionary = true;
    public static boolean hasLiterature = true;
    public static boolean hasChallengeData = true;

    /**
     * Replaces each bracketed placeholder, ignoring case, with the value at the same index, so the
     * two arrays must keep the same length and order. Pattern.quote makes the brackets literal,
     * and quoteReplacement stops '$' or '\' in a value from being read as a group reference. Keys
     * are applied in array order, so a value inserted early that itself contains a later key is
     * expanded too. For example, license terms containing "[productname]" end up with the product
     * name. A null value, such as productKey before loadSettings sets it, makes quoteReplacement
     * throw.
     */
    public static String fillTemplate(String str) {
        String[] replaceKeys = new String[]{"[TermsAndConditions]", "[SupportEmailAddress]", "[SupportPhoneNumber]", "[SMSParserNumber]", "[ProductKey]", "[ProductName]", "[ProductShortName]", "[ProductVersion]", "[UnitPrice]", "[ExamName]", "[Device]", "[States]", "[BankAccount]", "[Office]", "[DownloadLink]"};
        String[] replaceValues = new String[]{Messages.licenseTerms, supportEmail, supportPhone, smsParserNumber, productKey, productName, productShortName, productVersion, unitPriceFormatted, examName, deviceType, AppUtils.states, bankAccountInfo, officeAddress, playStoreUrl};
        for (int i = 0; i < replaceKeys.length; i++) {
            str = Pattern.compile(Pattern.quote(replaceKeys[i]), Pattern.CASE_INSENSITIVE).matcher(str).replaceAll(Matcher.quoteReplacement(replaceValues[i]));
        }
        return str;
    }

    /**
     * Builds an HTML fragment of three coloured inline spans for score, time and remark. The
     * arguments are inserted into the markup as given, without escaping.
     */
    public static String buildScoreBadge(String score, String time, String remark) {
        return String.format("<div style='color:#fff;font-size:12px;font-weight:normal;font-family:verdana;padding:0;marging:0;'>%1$s %2$s %3$s</div>",
                String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Score:</b> %1$s</span>", score),
                String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#ff6600;'><b>Time:</b> %1$s</span>", time),
                String.format("<span style='margin:0;padding:3px 3px 3px 3px;background:#43ac6a;'><b>Remark:</b> %1$s</span>", remark));
    }

    /**
     * Runs the full load only while initialized is false. The config asset is read, decrypted with
     * the default key and parsed from JSON into a string map. Any exception, for example from a
     * missing key, a non-numeric UnitPrice or a failed decrypt, is swallowed. In that case
     * initialized stays false, and the fields assigned before the failure keep their new values.
     */
    public static void loadSettings(Context context) {
        if (!initialized) {
            String configFile = FileUtils.readAsset(context, resDir + "/" + configFileName, true);
            try {
                String decrypted = CryptoUtils.decryptWithDefaultKey(configFile);
                Gson gson = new Gson();

                // With the raw HashMap class as target, Gson maps JSON strings to String but
                // numbers to Double, so every config value must be a JSON string or the String
                // casts below throw.
                Map<String, String> config = (Map<String, String>) gson.fromJson(decrypted, new HashMap().getClass());
                productName = (String) config.get("ProductName");
                productShortName = (String) config.get("ProductShortName");
                productVersion = (String) config.get("ProductVersion");
                authorId = (String) config.get("AuthorID");
                supportEmail = (String) config.get("SupportEmailAddress");
                supportPhone = (String) config.get("SupportPhoneNumber");
                facebookUrl = (String) config.get("FacebookPage");
                primaryColor = (String) config.get("PrimaryColor");
                secondaryColor = (String) config.get("SecondaryColor");
                menuColor = (String) config.get("MenuColor");
                aboutText = (String) config.get("About");
                // A missing WebsitePages entry makes trim throw, and the rest of the load is
                // skipped.
                websitePages = ((String) config.get("WebsitePages")).trim();
                smsParserNumber = (String) config.get("SMSParserNumber");
                examName = (String) config.get("ExamName");
                bankAccountInfo = (String) config.get("BankAccount");
                officeAddress = (String) config.get("Office");
                // Derived from the installed package name, not read from the config.
                playStoreUrl = playStoreLink();
                // Boolean.valueOf is true only for the text "true" in any case; a missing or
                // different value gives false.
                allowPin = Boolean.valueOf((String) config.get("AllowPin"));
                allowBuy = Boolean.valueOf((String) config.get("AllowBuy"));
                allowSalesPointPay = Boolean.valueOf((String) config.get("AllowSalesPointPay"));
                allowCardPay = Boolean.valueOf((String) config.get("AllowCardPay"));
                allowBankPay = Boolean.valueOf((String) config.get("AllowBankPay"));
                // Each CRLF-separated line of the form "A|B" with exactly one bar becomes the
                // entry A to B. Lines with no bar or several bars are skipped, and so is "A|",
                // because split drops the trailing empty part and leaves one element.
                if (websitePages.length() > 0) {
                    String[] wPages = websitePages.split(Pattern.quote("\r\n"));
                    for (String wp : wPages) {
                        String[] pageInfo = wp.split(Pattern.quote("|"));
                        if (pageInfo.length == 2) {
                            websitePageMap.put(pageInfo[0], pageInfo[1]);
                        }
                    }
                }
                unitPrice = (String) config.get("UnitPrice");
                questionCount = (String) config.get("questioncount");
                objectiveQuestionCount = (String) config.get("objective_questioncount");
                theoryQuestionCount = (String) config.get("theory_questioncount");

                // Preferences.prefsFileName is set here, ahead of the Preferences.getInstance()
                // calls later in this method.
                appIdentifier = productShortName + productVersion;
                Preferences.prefsFileName = appIdentifier;
                ProductKeyGenerator.appContext = context;
                ProductKeyGenerator.secretPrefix = productName;
                ProductKeyGenerator.userInput = productShortName;
                ProductKeyGenerator.secretMiddle = productVersion;
                ProductKeyGenerator.secretSuffix = authorId;
                // All ProductKeyGenerator inputs, including the alphabet resource, must be set
                // before refreshKeys runs on the next line; productKey and activationKey are read
                // from it afterwards.
                ProductKeyGenerator.alphabet = context.getString(R.string.pchar);

                ProductKeyGenerator.refreshKeys();
                productKey = ProductKeyGenerator.productKey;
                activationCode = Preferences.getInstance().getActKey();
                // equals is called on the stored code, so that value must not be null.
                activated = activationCode.equals(ProductKeyGenerator.activationKey);
                notActivatedPracticeMsg = context.getString(R.string.not_activated_practice);
                dictionaryNotActivatedMsg = context.getString(R.string.dictionary_not_activated);
                // Reparses the UnitPrice entry as an integer, so non-numeric text throws and
                // aborts the load; the defaults show the pairing, 1500 becoming "1,500".
                unitPriceFormatted = SpeechTimeUtils.formatWithCommas(Integer.valueOf((String) config.get("UnitPrice")));
                // Templates are expanded only now, because fillTemplate reads productKey and
                // unitPriceFormatted, which are set just above.
                aboutText = fillTemplate(aboutText);
                notActivatedPracticeMsg = fillTemplate(notActivatedPracticeMsg);
                dictionaryNotActivatedMsg = fillTemplate(dictionaryNotActivatedMsg);
                // Seeds empty storage files and reloads recentSearches from preferences before the
                // lesson list is parsed.
                ensureStorageFiles(context);
                remoteData = (String) config.get("data");
                lessonDirectories = new String[]{"hold"};
                // The {"hold"} array only supplies the String[] type for Gson. If "data" is
                // absent, fromJson returns null and lessonDirectories becomes null.
                lessonDirectories = gson.fromJson(remoteData, lessonDirectories.getClass());
                ensureStorageFiles(context);
                // Content availability flags come from the dictionary check and from asset
                // existence.
                hasDictionary = Subject.isAvailable();
                contentReady = FileUtils.assetExists("app/gcont.txt");
                hasLiterature = FileUtils.assetExists("app/lit.txt");
                hasChallengeData = FileUtils.assetExists(ducFile);
                // Marks the load complete only after every step above has succeeded.
                initialized = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Trims and upper-cases the term, so "  cell " and "CELL" count as the same entry. A repeated
     * term is ignored rather than moved to the front. A new term goes to index 0, and the whole
     * list is saved at once. A term containing a comma is saved as is, and loadSearchHistory later
     * splits it into separate entries.
     */
    public static void addSearchTerm(Context context, String term) {
        term = term.trim().toUpperCase();
        if (!recentSearches.contains(term)) {
            recentSearches.add(0, term);
            Preferences.getInstance().setUsers(SpeechTimeUtils.joinStrings(recentSearches, ","));
        }
    }

    public static void storePref(String key, String value) {
        Preferences.getInstance().setString(key, value);
    }

    /**
     * Returns the cached flag; it does not recompute the keys.
     */
    public static boolean isActivated() {
        return activated;
    }

    /**
     * Drops spaces, then splits on runs of characters other than digits and '+'. For "0800 1, 0800
     * 2" this gives ["08001", "08002"] and returns "08001". A value made only of separators splits
     * to an empty array, which gives "".
     */
    public static String firstSmsNumber() {
        String[] parsers = smsParserNumber.replace(" ", "").split("[^\\d\\+]+");
        if (parsers.length > 0) {
            return parsers[0];
        }
        return "";
    }

    public static String readPref(String key) {
        return Preferences.getInstance().getStringValue(key);
    }

    /**
     * Returns the "bm" elements under the root element. When the file text equals emptyXml, it
     * returns a new empty list without parsing.
     */
    public static List<Element> loadBookmarks(Context context) {
        String doc = FileUtils.readFile(FileUtils.getFile(context, bookmarksFileName));
        if (doc.equals(emptyXml)) {
            return new ArrayList<>();
        }
        return Jsoup.parse(doc, "", Parser.xmlParser()).child(0).getElementsByTag("bm");
    }

    /**
     * Adds the bookmark only when none under the root has the same id attribute. It prepends the
     * bookmark, so the newest comes first, and rewrites the file. In every case a dialog reports
     * whether the bookmark was added or already present.
     */
    public static void addBookmark(Context context, String newBookmark) {
        File bookmarkFile = FileUtils.getFile(context, bookmarksFileName);
        Document doc = Jsoup.parse(FileUtils.readFile(bookmarkFile), "", Parser.xmlParser());
        Element body = doc.child(0);
        // The id comes from the first "bm" element in newBookmark, so input without one throws
        // here, before any dialog is shown.
        String bookmarkId = Jsoup.parse(newBookmark, "", Parser.xmlParser()).getElementsByTag("bm").get(0).attr("id");
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.bookmark_name);
        dialog.setPositiveButton(R.string.got_it, null);
        if (body.getElementsByTag("bm").size() == 0) {
            body.prepend(newBookmark);
            FileUtils.writeFile(bookmarkFile, doc.html());
            dialog.setMessage(context.getString(R.string.bookmark_just_added));
        } else if (body.getElementsByAttributeValue("id", bookmarkId).size() == 0) {
            body.prepend(newBookmark);
            FileUtils.writeFile(bookmarkFile, doc.html());
            dialog.setMessage(context.getString(R.string.bookmark_just_added));
        } else {
            dialog.setMessage(R.string.bookmark_already_added);
        }
        dialog.show();
    }

    /**
     * Same parsing as firstSmsNumber: the default "08000000001, 08000000002" loses its space,
     * splits at the comma and yields "08000000001".
     */
    public static String firstSupportNumber() {
        String[] supports = supportPhone.replace(" ", "").split("[^\\d\\+]+");
        if (supports.length > 0) {
            return supports[0];
        }
        return "";
    }

    /**
     * Upper-cases the code and keeps each character that appears in the pchar alphabet. Any other
     * character is replaced by the alphabet character at (code - 48) mod alphabet length. With a
     * 10-character alphabet, '?' (63) becomes index 15 mod 10 = 5. A character below '0', such as
     * '-' (45), gives a negative index, and charAt throws.
     */
    public static String decodeActivation(String code) {
        String upper = code.toUpperCase();
        Context context = AppController.getInstance().getApplicationContext();
        String alphabet = context.getString(R.string.pchar);
        int len = alphabet.length();
        String result = "";
        int upperLen = upper.length();
        for (int i = 0; i < upperLen; i++) {
            int ch = (int) upper.charAt(i);
            if (alphabet.contains(String.valueOf((char) ch))) {
                result = result + ((char) ch);
            } else {
                // Characters outside the alphabet are mapped into it by their offset from '0'
                result = result + alphabet.charAt((ch - 48) % len);
            }
        }
        return result;
    }

    /**
     * Returns the "res" elements under the root element. When the file text equals emptyXml, it
     * returns a new empty list.
     */
    public static List<Element> loadResults(Context context) {
        String doc = FileUtils.readFile(FileUtils.getFile(context, resultsFileName));
        if (doc.equals(emptyXml)) {
            return new ArrayList<>();
        }
        return Jsoup.parse(doc, "", Parser.xmlParser()).child(0).getElementsByTag("res");
    }

    /**
     * Prepends the result so the newest comes first, and rewrites the whole file. It returns true
     * whenever no exception escapes; read and write errors propagate to the caller.
     */
    public static boolean saveResult(Context context, String newResult) {
        File resultFile = FileUtils.getFile(context, resultsFileName);
        Document doc = Jsoup.parse(FileUtils.readFile(resultFile), "", Parser.xmlParser());
        Element body = doc.child(0);
        body.prepend(newResult);
        FileUtils.writeFile(resultFile, doc.html());
        return true;
    }

    /**
     * Builds a regex alternation of accepted sender forms. Each number of 11 to 14 characters is
     * reduced to its last 10 digits, and three variants are added for it: a leading 0, a leading
     * 234 and a quoted leading +234. The fixed name literal is always the last alternative.
     */
    public static String buildSmsParserPattern() {
        String[] numbers = smsParserNumber.replace(" ", "").split("[^\\d\\+]+");
        String pattern = "";
        for (String number : numbers) {
            if (number.length() >= 11 && number.length() <= 14) {
                number = number.substring(number.length() - 10);
                // For "08000000003" the last 10 digits are "8000000003". This gives
                // "08000000003|2348000000003|\Q+234\E8000000003".
                String numberPattern = "0" + number + "|234" + number + "|" + Pattern.quote("+234") + number;
                pattern = pattern + (pattern.length() > 0 ? "|" + numberPattern : numberPattern);
            }
        }
        // Adds the separator only when at least one number qualified, so with none the pattern is
        // just the name literal.
        pattern = pattern + (pattern.length() > 0 ? "|" : "");
        return pattern + "ExamVendor";
    }

    /**
     * Returns the first result whose date attribute matches. When none matches, including an
     * emptyXml file, get(0) throws IndexOutOfBoundsException.
     */
    public static Element findResultByDate(Context context, String date) {
        String doc = FileUtils.readFile(FileUtils.getFile(context, resultsFileName));
        return Jsoup.parse(doc, "", Parser.xmlParser()).child(0).getElementsByAttributeValue("date", date).get(0);
    }

    /**
     * Replaces the in-memory list with the comma-separated parts. An empty history gives one
     * empty-string entry, because "".split(",") returns [""].
     */
    private static void loadSearchHistory(String history) {
        recentSearches.clear();
        String[] items = history.split(",");
        for (int i = 0; i < items.length; i++) {
            recentSearches.add(items[i]);
        }
    }

    /**
     * Overwrites the results file with emptyXml; returns false only if the write throws.
     */
    public static boolean clearResults(Context context) {
        boolean ok = false;
        try {
            FileUtils.writeFile(FileUtils.getFile(context, resultsFileName), emptyXml);
            ok = true;
        } catch (Exception ignored) {
        }
        return ok;
    }

    /**
     * True only when surname, other name and state are all non-null and non-empty.
     */
    public static boolean hasProfileInfo() {
        Preferences prefs = Preferences.getInstance();
        String surname = prefs.getSurname();
        String otherName = prefs.getOtherName();
        String state = prefs.getState();
        return surname != null && surname.length() != 0 && otherName != null && otherName.length() != 0 && state != null && state.length() != 0;
    }

    public static boolean isActivatedCheck(Context context) {
        return activated;
    }

    /**
     * Removes only the first result with the given date. It returns false when none matches,
     * because get(0) throws, or when reading or writing fails.
     */
    public static boolean removeResultByDate(Context context, String date) {
        boolean ok = false;
        try {
            File resultFile = FileUtils.getFile(context, resultsFileName);
            Document doc = Jsoup.parse(FileUtils.readFile(resultFile), "", Parser.xmlParser());
            doc.child(0).getElementsByAttributeValue("date", date).get(0).remove();
            FileUtils.writeFile(resultFile, doc.html());
            ok = true;
        } catch (Exception ignored) {
        }
        return ok;
    }

    /**
     * Store listing URL built from the running package name, so it follows whatever package id the
     * app is built with.
     */
    public static String playStoreLink() {
        return "https://play.google.com/store/apps/details?id="
                + AppController.getInstance().getApplicationContext().getPackageName();
    }

    public static boolean clearBookmarks(Context context) {
        boolean ok = false;
        try {
            FileUtils.writeFile(FileUtils.getFile(context, bookmarksFileName), emptyXml);
            ok = true;
        } catch (Exception ignored) {
        }
        return ok;
    }

    /**
     * Looks up the element by an attribute whose name comes from the bookmark_id string resource,
     * and removes only the first match. It returns false when none matches or the file cannot be
     * read or written.
     */
    public static boolean removeBookmark(Context context, String id) {
        boolean ok = false;
        try {
            File bookmarkFile = FileUtils.getFile(context, bookmarksFileName);
            Document doc = Jsoup.parse(FileUtils.readFile(bookmarkFile), "", Parser.xmlParser());
            Element body = doc.child(0);
            body.getElementsByAttributeValue(context.getString(R.string.bookmark_id), id).get(0).remove();
            FileUtils.writeFile(bookmarkFile, doc.html());
            ok = true;
        } catch (Exception ignored) {
        }
        return ok;
    }

    /**
     * Collects identity, profile, score and device data into a flat string map. Lists, sets and
     * maps are JSON-encoded into single values under "si", "va" and "uc". Product fields are read
     * from the statics, so they are null until loadSettings has run.
     */
    public static Map<String, String> buildUsageParams() {
        Preferences prefs = Preferences.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("pk", productKey);
        params.put("ak", prefs.getActKey());
        params.put("pn", productShortName);
        params.put("pv", productVersion);
        params.put("ai", authorId);
        // Other name and surname are joined and trimmed; when both are blank, the best-user name
        // is sent instead.
        String name = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
        if (name.length() <= 0) {
            name = prefs.getBestUser();
        }
        params.put("un", name);
        params.put("us", prefs.getState());
        params.put("up", prefs.getMobileNumber());
        params.put("upp", "");
        params.put("bs", "" + prefs.getBestScore());
        params.put("bt", "" + prefs.getBestTime());
        params.put("dv", deviceType);
        params.put("si", gson.toJson(DeviceInfo.getDeviceInfo()));
        params.put("va", gson.toJson(prefs.getStringSet("va_us")));
        params.put("uc", gson.toJson(collectUsageCounts()));
        return params;
    }

    /**
     * File.length() is 0 both for an empty file and for a missing one, so either case is seeded
     * with emptyXml. This gives the Jsoup callers a root element to read. It then rebuilds
     * recentSearches from preferences.
     */
    private static void ensureStorageFiles(Context context) {
        File bookmarksFile = FileUtils.getFile(context, bookmarksFileName);
        if (bookmarksFile.length() == 0) {
            FileUtils.writeFile(bookmarksFile, emptyXml);
        }
        File resultsFile = FileUtils.getFile(context, resultsFileName);
        if (resultsFile.length() == 0) {
            FileUtils.writeFile(resultsFile, emptyXml);
        }
        loadSearchHistory(Preferences.getInstance().getUsers());
    }

    /**
     * Merges each activity's counters with putAll in the listed order, so if two activities report
     * the same key, the later one's count replaces the earlier one.
     */
    public static Map<String, Integer> collectUsageCounts() {
        Map<String, Integer> counts = new HashMap<>();
        counts.putAll(AboutActivity.getUsageCounts());
        counts.putAll(BookmarkActivity.getUsageCounts());
        counts.putAll(DictionaryActivity.getUsageCounts());
        counts.putAll(ExamActivity.getUsageCounts());
        counts.putAll(ExamResultActivity.getUsageCounts());
        counts.putAll(ProfileActivity.getUsageCounts());
        counts.putAll(ResultHistoryActivity.getUsageCounts());
        counts.putAll(SchoolAdviserActivity.getUsageCounts());
        counts.putAll(SelectExamActivity.getUsageCounts());
        counts.putAll(StartActivity.getUsageCounts());
        counts.putAll(SubjectActivity.getUsageCounts());
        counts.putAll(WebsiteActivity.getUsageCounts());
        counts.putAll(LiteratureActivity.getUsageCounts());
        counts.putAll(LiteratureChaptersActivity.getUsageCounts());
        counts.putAll(LiteratureContentActivity.getUsageCounts());
        counts.putAll(ChallengeActivity.getUsageCounts());
        counts.putAll(ChallengeScoreboardActivity.getUsageCounts());
        counts.putAll(ProActActivity.getUsageCounts());
        counts.putAll(VirtualAssistantActivity.getUsageCounts());
        return counts;
    }

    /**
     * Sends the usage map, JSON-encoded, through FeedbackDialogs.buildParams under "usage" and
     * "data" to the mobile_query_url endpoint. A failed request is ignored. The reply is parsed as
     * a JSON object of strings.
     */
    public static void checkActivationRemotely() {
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                Map<String, String> rst = (Map<String, String>) gson.fromJson(response, new HashMap().getClass());
                // A "pif" value of exactly "1" clears the activation flag, stores a random
                // 8-character string under "pif" and regenerates productKey; any other reply
                // leaves state unchanged.
                if (rst.containsKey("pif") && ((String) rst.get("pif")).equals("1")) {
                    AppSettings.activated = false;
                    Preferences.getInstance().setString("pif", AppUtils.randomString(8));
                    AppSettings.productKey = ProductKeyGenerator.generateProductKey();
                }
            }

            @Override
            public void onFailure(String response) {
            }
        };
        Gson gson = new Gson();
        Map<String, String> params = buildUsageParams();
        Map<String, String> queryParams = new HashMap<>();
        Map<String, String> flatParams = FeedbackDialogs.buildParams("usage", "data", gson.toJson(params));
        String requestUrl = AppController.getInstance().getString(R.string.mobile_query_url);
        ApiClient.sendRequest(AppController.getInstance(), 1, requestUrl, flatParams, callback);
    }
}
