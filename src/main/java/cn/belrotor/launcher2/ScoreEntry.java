/*
 * One package name and score pair that ApplicationScoreParser reads from the score XML.
 */
package cn.belrotor.launcher2;

class ScoreEntry
{
    final ApplicationScoreParser parser;

    String packageName;
    int score;

    ScoreEntry(ApplicationScoreParser parser)
    {
        this.parser = parser;
    }
}
