/*
 * Reads one exam's metadata and question files from the app assets. The constructor parses
 * info.json into the exam name and one subject list per mode directory. questions(mode, subject)
 * parses that subject's XML into Question objects. The other methods build on it to cap the count
 * per subject, build a QuizBank, or pick questions by id for a Session. Mode is 1-based everywhere
 * and indexes modeDirs, and every call reparses the files.
 */
package com.qualera.content;

import android.content.Context;

import com.qualera.gen.AppSettings;
import com.qualera.gen.FileUtils;
import com.qualera.quiz.QuizBank;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One exam directory under data/: info.json names the exam and the subjects of each mode, and
 * each subject's questions sit in obj/Subject.xml (mode 1) or theory/Subject.xml (mode 2).
 */
public class Lesson {

    /**
     * Index 0 serves mode 1. This order is also the key order of subjects.
     */
    public static final String[] modeDirs = new String[]{"obj", "theory"};

    public int mode = 1;
    public String directory;
    public String name;
    public SessionFactory sessions = new SessionFactory();
    private Context context;
    private Map<String, List<String>> subjects;

    public Lesson(Context context, String directory) {
        // The application context is kept, so a Lesson can outlive the screen that created it.
        this.context = context.getApplicationContext();
        this.directory = directory;
        String info = FileUtils.readAssetText(this.context, path("info.json"));
        // A raw Map makes Gson return JSON arrays as Lists. A mode key absent from info.json is
        // stored as null.
        Map<String, Object> map = AppSettings.gson.fromJson(info, Map.class);
        name = (String) map.get("name");
        subjects = new LinkedHashMap<>();
        for (String dir : modeDirs) {
            subjects.put(dir, (List<String>) map.get(dir));
        }
    }

    private String path(String file) {
        return AppSettings.dataDir + "/" + directory + "/" + file;
    }

    public List<String> subjects(int mode) {
        // A mode other than 1 or 2 throws ArrayIndexOutOfBoundsException. A mode with no list
        // gives a new empty list.
        List<String> names = subjects.get(modeDirs[mode - 1]);
        return names == null ? new ArrayList<String>() : names;
    }

    public boolean hasFirstMode() {
        return subjects(1).size() > 0;
    }

    public boolean hasBothModes() {
        return hasFirstMode() && subjects(2).size() > 0;
    }

    /**
     * Questions of one subject in file order. A missing or broken file gives an empty list.
     */
    public List<Question> questions(int mode, String subject) {
        List<Question> list = new ArrayList<>();
        try {
            // For example, mode 1 and subject Biology open dataDir/directory/obj/Biology.xml.
            InputStream in = context.getAssets().open(path(modeDirs[mode - 1] + "/" + subject + ".xml"));
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("q");
            for (int i = 0; i < nodes.getLength(); i++) {
                // Questions are numbered from 1 in file order. The base URL points at the lesson
                // directory inside the assets.
                list.add(new Question(i + 1, (Element) nodes.item(i), false, "file:///android_asset/" + path("")));
            }
            in.close();
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Every subject of a mode with at most count questions each.
     */
    public LinkedHashMap<String, List<Question>> questions(int mode, int count) {
        LinkedHashMap<String, List<Question>> bySubject = new LinkedHashMap<>();
        for (String subject : subjects(mode)) {
            List<Question> list = questions(mode, subject);
            // subList is a view of the freshly parsed list. With count 40, a subject of 25
            // questions keeps all 25, and one of 60 keeps the first 40.
            bySubject.put(subject, list.subList(0, Math.min(count, list.size())));
        }
        return bySubject;
    }

    /**
     * The objective questions of this lesson, for the assistant's quiz.
     */
    public QuizBank bank() {
        LinkedHashMap<String, List<Question>> bySubject = new LinkedHashMap<>();
        for (String subject : subjects(1)) {
            // Whole subjects, uncapped, objective mode only.
            bySubject.put(subject, questions(1, subject));
        }
        return new QuizBank(bySubject);
    }

    public class SessionFactory {
        /**
         * Picks the named objective questions of each subject in the order given. Unknown ids,
         * and subjects given no list, are left out.
         */
        public Session create(Map<String, List<String>> questionIdsBySubject, String name, int seconds,
                              Session.ResultListener listener) {
            LinkedHashMap<String, List<Question>> picked = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : questionIdsBySubject.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Keyed by questionId, so a duplicate id keeps the later question in the file.
                Map<String, Question> byId = new LinkedHashMap<>();
                for (Question question : questions(1, entry.getKey())) {
                    byId.put(question.questionId, question);
                }
                List<Question> list = new ArrayList<>();
                // The output follows the caller's id order, not file order. A repeated id picks
                // the same question twice.
                for (String id : entry.getValue()) {
                    if (byId.containsKey(id)) {
                        list.add(byId.get(id));
                    }
                }
                // A subject given an empty list still appears, with no questions.
                picked.put(entry.getKey(), list);
            }
            return new Session(picked, name, seconds, listener);
        }
    }
}
