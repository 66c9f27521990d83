/*
 * Models one multiple-choice question parsed from an XML element, together with the learner's
 * choice, score and feedback. The constructor reads the attributes and tags named by the static
 * tag fields, rewrites image paths against a media URL, and can shuffle the options while keeping
 * answerIndex on the correct one. selectOption records a choice and sets isCorrect and score,
 * which buildSummary and randomFeedback then read. toHtml renders the question, options, answer
 * and any explanation inside a bm element with a CDATA item.
 */
package com.qualera.content;

import com.google.common.primitives.Ints;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HtmlMathText;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.TemplateReplacer;

import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Question{

    /**
     * Element and attribute names that the constructor reads.
     */
    public static String questionTag = "que";
    public static String optionTag = "opt";
    public static String answerTag = "ans";
    public static String solutionTag = "sol";
    public static String topicTag = "top";
    public static String questionSetTag = "queset";
    public static String idTag = "id";
    public static String noptTag = "nopt";
    public static String groupTag = "grp";
    public static String markTag = "mrk";
    static String separatorTag = "<|>";
    public static String questionXmlTag = "que";

    public int index;
    public String questionId;
    public int optionCount;
    public int group;
    public String questionText;
    /**
     * One-based position of the correct option in options after any shuffling, where 1 is A.
     */
    public int answerIndex;
    public String explanation;
    public String topic;

    /**
     * Zero means no option was chosen, which buildSummary and randomFeedback treat as unattempted.
     */
    private int selectedOption = 0;
    public boolean isAnswered = false;
    public boolean isCorrect = false;

    public int attemptCount = 0;
    public int hintCount = 0;
    public int timeTaken = 0;
    public double score = 0;
    private String summary = "";
    public String hint = "";
    public double maxScore = 1.0;

    private String[] correctMessages = new String[]{"You got this right!", "You are absolutely correct!", "Yes! That is correct!", "You are correct! Smart you!", "This is amazing - you got this right!", "Splendid! You are not incorrect!"};
    private String[] wrongMessages = new String[]{"You missed it!", "Oops! You got it wrong.", "Ho hum! You got this wrong.", "Oh no! That is wrong.", "Sorry to say - you missed this one.", "You chose a wrong option.", "Oh! What a miss!"};
    private String[] unattemptedMessages = new String[]{"Oh! This question wasn't attempted.", "You couldn't crack this one.", "You lost some marks for not attempting this.", "Unattempted!"};

    public String[] options;

    /**
     * The id, nopt and grp attributes and the ans and mrk tags must be present; Integer.valueOf
     * and Double.valueOf throw on blank values. mediaUrl is the prefix for image sources.
     */
    public Question(int num, Element el, boolean shuffleOptions, String mediaUrl){
        this.index = num;
        this.questionId = el.getAttribute(idTag).trim();
        this.optionCount = Integer.valueOf(el.getAttribute(noptTag).trim());
        this.group = Integer.valueOf(el.getAttribute(groupTag).trim());
        this.questionText = resolveImages(AppUtils.getTagText(el, questionTag), mediaUrl);
        this.answerIndex = Integer.valueOf(AppUtils.getTagText(el, answerTag));
        this.explanation = resolveImages(AppUtils.getTagText(el, solutionTag), mediaUrl);
        this.maxScore = Double.valueOf(AppUtils.getTagText(el, markTag).trim());
        this.topic = AppUtils.getTagText(el, topicTag).trim();
        this.options = new String[this.optionCount];

        // newOrder lists the original option numbers in display order.
        Integer[] temp = SpeechTimeUtils.intsToIntegers(AppUtils.range(1, this.optionCount));
        int[] newOrder;
        if(shuffleOptions){
            temp = AppUtils.shuffle(temp, 0);
            newOrder = SpeechTimeUtils.unboxInts(temp);
            // The answer moves to wherever its original number landed: with newOrder {3, 1, 4, 2},
            // an original answer of 1 becomes 2.
            answerIndex = Ints.indexOf(newOrder, this.answerIndex) + 1;
        } else{
            newOrder = SpeechTimeUtils.unboxInts(temp);
        }

        final NodeList opts = el.getElementsByTagName(optionTag);
        for(int i=0; i < this.optionCount; i++) {
            String opt = opts.item(i).getTextContent();
            // Original option i + 1 is stored at its display position, so with the order above the
            // first option goes to options[1]; opts must hold at least optionCount elements.
            this.options[Ints.indexOf(newOrder, i+1)] = resolveImages(opt, mediaUrl);
        }
    }

    public static String resolveImages(String content, final String mediaUrl ){
        // Matches only the path inside src="...": word characters, slashes, backslashes and spaces
        // ending in an extension, while the lookbehind and lookahead leave src=" and the closing
        // quote in place.
        final String pattern = "(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")";
        return new TemplateReplacer(pattern) {
            @Override
            public String render() {
                // Backslashes become forward slashes before the path is joined after mediaUrl, so
                // img\fig 1.png becomes img/fig 1.png.
                String file = group(1).replace("\\", "/");
                return AppUtils.joinAll(new String[]{mediaUrl, file});
            }
        }.replaceAll(content);
    }

    public int getSelectedOption(){
        return this.selectedOption;
    }

    public String toHtml(String user){
        String temp = "";
        for(String x: this.options){
            temp += String.format("<li>%1$s</li>", x);
        }
        String opts = String.format("<ol type='A'>%1$s</ol>", temp);

        // answerIndex 3 gives C.
        final String ans = Character.toString((char) ('A' + this.answerIndex - 1));

        final String sol = HtmlMathText.stripTags(this.explanation);

        // The Explanation heading is added only when text remains after tags are stripped, but the
        // original HTML is what gets shown.
        final String solText = sol.length() > 0 ? String.format("<h3>Explanation</h3>%s", this.explanation) : sol;

        final String heading = (topic == null | topic.length() == 0) ? "" : String.format("<h3>Topic</h3>%s", this.topic);

        temp = String.format("<div>%1$s<h3>Question</h3>%2$s<h3>Options</h3>%3$s<h3>Answer</h3>%4$s%5$s</div>",
                heading, this.questionText, opts, ans, solText);

        // Wraps the HTML in a CDATA item, with the current time in milliseconds, the user, and an
        // id of Obj\ followed by questionId.
        return String.format("<bm tm=\"%1$s\" user=\"%2$s\" id=\"%3$s\" ><item><![CDATA[%4$s]]></item></bm>",
                String.valueOf(System.currentTimeMillis()),
                user,
                "Obj\\" + this.questionId,
                temp);
    }

    /**
     * n is a one-based option number; any value other than answerIndex, including 0, scores zero.
     */
    public void selectOption(int n){
        if(n == answerIndex){
            this.isCorrect = true;
            this.score = this.maxScore;
        } else {
            this.isCorrect = false;
            this.score = 0;
        }

        this.selectedOption = n;
    }

    public String buildSummary(){
        // A wrong choice and no choice are told apart by selectedOption being 0.
        String remark = this.isCorrect ? "Correct" : this.getSelectedOption() == 0 ? "Unattempted" : "Wrong";
        final String userScore = String.format("%1$s/%2$s", score, maxScore);
        final String userTime = SpeechTimeUtils.formatHoursMinSec(timeTaken);

        // The plain-text summary is kept in a field, while the caller receives the badge built by
        // AppSettings.
        this.summary = String.format("Score: %1$s | Time: %2$s | Remark: %3$s", userScore, userTime, remark);

        return AppSettings.buildScoreBadge(userScore, userTime, remark);
    }

    public String randomFeedback(){
        String feedback;
        final Random generator = new Random();

        if(this.isCorrect){
            feedback = this.correctMessages[generator.nextInt(this.correctMessages.length)];
        } else{
            if(this.getSelectedOption() == 0) {
                //unattempted
                feedback = this.unattemptedMessages[generator.nextInt(this.unattemptedMessages.length)];
            } else {
                //wrong
                feedback = this.wrongMessages[generator.nextInt(this.wrongMessages.length)];
            }
        }

        // Every message ends with the correct option letter; for example answerIndex 2 gives
        // option B.
        feedback += " " + String.format("The answer is option %s.", Character.toString((char) ('A' + this.answerIndex - 1)));
        return feedback;
    }

}
