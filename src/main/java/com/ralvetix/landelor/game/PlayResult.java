package com.ralvetix.landelor.game;

import java.io.Serializable;

/**
 * The outcome of one play, handed on to the publish screen as an intent extra.
 */
public class PlayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int score;
    public double accuracy;
    public double stdDevMs;
    public int maxCombo;
    public int perfect, goodEarly, goodLate, bad, miss;
}
