package ru.zalritia.android.geocam.coords;

/**
 * Скользящее окно по одной оси, для однородности показаний
 */
final class SampleWindow {

    /**
     * Циклический буфер хранения показаний
     */
    float[] samples;

    /**
     * Количество положительных значний в окне
     */
    int positiveCount;

    /**
     * Количество отрицательных значений в окне
     */
    int negativeCount;

    /**
     * Сумма положительных значений в окне
     */
    float positiveSum;

    /**
     * Сумма отрицательных значений в окне
     */
    float negativeSum;

    public SampleWindow() {
        samples = new float[15];
    }

    /**
     * Задать очередное значение
     */
    public final void setSample(int index, float value) {
        // Zero is counted on neither side, so an empty slot and a true zero reading both count as
        // no sample.
        if(value > 0) {
            positiveSum += value;
            positiveCount++;
        }
        else if(value < 0) {
            negativeSum += value;
            negativeCount++;
        }

        float[] samples_local = samples;
        // The slot's previous value is taken out of the totals only after the new one is added;
        // for a fresh slot it is zero and changes nothing.
        float oldValue = samples_local[index];

        if(oldValue > 0) {
            positiveSum -= oldValue;
            positiveCount--;
        }
        else if(oldValue < 0) {
            negativeSum -= oldValue;
            negativeCount--;
        }
        samples_local[index] = value;
    }

    /**
     * Получить текущее усредненное значение.
     * В зависимости от того, какие значение преобладают, среднее вычисляется по ним.
     */
    public final float getDominantMean() {
        // Ties go to the positive side; with no nonzero samples at all the result is 0.
        if(positiveCount >= negativeCount) {
            return positiveCount > 0? (positiveSum/positiveCount) : 0;
        }
        // Reached only when negativeCount exceeds positiveCount, so the divisor is at least 1.
        return negativeSum/negativeCount;
    }

    /**
     * Удаление максимального значения от текущего среднего.
     */
    public final float maxDistanceTo(float mean) {
        // Uses the same tie rule as getDominantMean so only samples from the side that produced
        // the mean are measured.
        boolean positive = positiveCount >= negativeCount;
        float maxDist = 0;
        for(float f : samples) {
            // Zeros and samples of the minority sign are skipped; if none remain the result is 0.
            if(f != 0 && (positive == (f > 0))) {
                float distance = (float)Math.abs(mean - f);
                if(distance > maxDist) {
                    maxDist = distance;
                }
            }
        }
        return maxDist;
    }
}
