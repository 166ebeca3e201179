package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' answer to a submitted score; the project reads nothing from it.
 */
public class ScoreSubmissionData {
}
