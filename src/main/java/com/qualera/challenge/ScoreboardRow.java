/*
 * Turns a column-oriented ranking map into display rows. buildRows takes the column names in map
 * order, reads the row count from the first column, and builds row i from element i of every
 * column with rank i+1. Each row holds (column name, value) pairs; getCellText formats one as
 * "name: value", and toText joins them one per line.
 */
package com.qualera.challenge;

import android.support.v4.util.Pair;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardRow {
    public String rank;
    List<Pair<String, String>> cells;

    public ScoreboardRow(List<Pair<String, String>> cells, int rank) {
        this.cells = cells;
        this.rank = String.valueOf(rank);
    }

    public static List<ScoreboardRow> buildRows(LinkedTreeMap<String, List<String>> rankingsMap) {
        List<ScoreboardRow> rows = new ArrayList<>();
        int cellsCount = rankingsMap.size();
        String[] columnNames = new String[cellsCount];
        columnNames = rankingsMap.keySet().toArray(columnNames);
        // Every column needs at least as many entries as the first, or get(i) throws, and an empty
        // map throws here. Example: {name:[A,B], score:[9,7]} gives rank 1 [(name,A),(score,9)]
        // and rank 2 [(name,B),(score,7)].
        int rowsCount = rankingsMap.get(columnNames[0]).size();
        for(int i = 0; i < rowsCount; i++) {
            List<Pair<String, String>> cells = new ArrayList<>();
            for(String key: columnNames) {
                Pair<String, String> cell = new Pair<>(key, rankingsMap.get(key).get(i));
                cells.add(cell);
            }
            ScoreboardRow row = new ScoreboardRow(cells, i+1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * An index out of range gives an empty pair instead of throwing.
     */
    public Pair<String, String> getCell(int index) {
        Pair<String, String> cell;
        if(cells.size() > index)
            cell = cells.get(index);
        else
            cell = new Pair<>("", "");
        return cell;
    }

    public String toText() {
        String text = "";
        int cellsCount = cells.size();
        for(int i = 0; i < cellsCount; i++) {
            Pair<String, String> cell = cells.get(i);
            text = text + cell.first + ": " + cell.second + "\n";
        }
        return text;
    }

    public String getCellText(int index) {
        Pair<String, String> cell = getCell(index);
        return cell.first + ": " + cell.second;
    }
}
