/*
 * Holds question and answer cards read from alternating lines of text, shuffled once at
 * construction, and steps through them in a circle with previous and next.
 */
package com.qualera.content;

import com.qualera.gen.AppUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FlashcardDeck {

    int index = 0;
    int size = 0;
    List<String> questions = new ArrayList<>();
    List<String> answers = new ArrayList<>();

    public FlashcardDeck(String content){
        final String[] lines = content.split("\n");
        final int n = lines.length;

        // Start lines come from AppUtils.range(0, n - 2, 2), and each chosen p gives question line
        // p and answer line p + 1; size is n / 2, so 7 lines make 3 cards.
        List<Integer> positions = SpeechTimeUtils.intsToList(AppUtils.range(0, n - 2, 2));
        positions = AppUtils.shuffle(positions, 0);

        this.size = n / 2;

        for(int i = 0; i < size; i++){
            final int p = positions.get(i);
            questions.add(lines[p]);
            answers.add(lines[p+1]);
        }
    }


    public String[] previous(){
        // Both directions wrap around: with 3 cards, previous from 0 goes to 2 and next from 2
        // goes to 0.
        index = index > 0 ? index - 1 : size - 1;
        return current();
    }


    public String[] next(){
        index = (index + 1) % size;
        return current();
    }


    public String[] current(){
        return new String[]{ questions.get(index), answers.get(index)};
    }

    public void release(){
        questions = null;
        answers = null;
    }

}
