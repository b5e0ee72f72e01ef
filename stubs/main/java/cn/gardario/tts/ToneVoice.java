/*
 * Stand-in helper shared by the two synthesis engine stand-ins (JniClient, YzsTts), which on the
 * robot are native vendor libraries. It "speaks" a text as 16-bit mono PCM: a short tone for each
 * character (its pitch from the voice and the character, its length from the speed), a pause for
 * punctuation and blanks, silence before and after, amplitude from the volume.
 */
package cn.gardario.tts;

public final class ToneVoice {
    private ToneVoice() {
    }

    /**
     * @param speed  0..100, 50 gives 200 ms a character
     * @param volume 0..100
     */
    public static byte[] speak(String text, int sampleRate, float speed, float volume, int frontMs,
            int backMs, int pitch) {
        int charMs = (int) (200 * 50 / Math.max(speed, 1f));
        int perChar = sampleRate * charMs / 1000;
        int front = sampleRate * frontMs / 1000;
        int count = text.codePointCount(0, text.length());
        short[] pcm = new short[front + count * perChar + sampleRate * backMs / 1000];
        double amp = 32767 * Math.min(Math.max(volume, 0f), 100f) / 100;
        int pos = front;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int cp = text.codePointAt(i);
            if (Character.isLetterOrDigit(cp)) {
                double freq = pitch * (1 + (cp % 8) / 8.0);
                for (int n = 0; n < perChar; n++) {
                    // 5 ms fade in and out keeps the tones from clicking
                    double env = Math.min(1, Math.min(n, perChar - n) / (sampleRate * 0.005));
                    pcm[pos + n] = (short) (amp * env * Math.sin(2 * Math.PI * freq * n / sampleRate));
                }
            }
            pos += perChar;
        }
        byte[] out = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }
}
