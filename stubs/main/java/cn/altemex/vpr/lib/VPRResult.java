/*
 * Stand-in for the result class of the vendor's native voiceprint engine: the index of the
 * identified register (below 0 for nobody) and its score.
 */
package cn.altemex.vpr.lib;

public class VPRResult {
    private int identification_result;
    private float score;

    public VPRResult(int identification_result, float score) {
        this.identification_result = identification_result;
        this.score = score;
    }

    public int getIdentification_result() {
        return identification_result;
    }

    public float getScore() {
        return score;
    }
}
