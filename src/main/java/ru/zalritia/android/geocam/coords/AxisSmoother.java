package ru.zalritia.android.geocam.coords;

/**
 * Обработчик колебаний поломера
 *
 */
public final class AxisSmoother {

    /**
     * Размер окна
     */
    int windowSize;

    /**
     * Окна значений по осям
     */
    SampleWindow[] channels;

    /**
     * Буфер результирующих значений среднего по осям
     */
    float[] outputs;
    
    /**
     * Буфер результирующих значений максимального удаления от среднего по осям
     */
    float[] distances;

    /**
     * Индекс циклического сдвига окна
     */
    int cursor = -1;


    /**
     * Конструктор класса
     */
    public AxisSmoother() {
        // One window per axis; add() and both getters read exactly three values, so arrays passed
        // in need at least three elements.
        channels = new SampleWindow[3];
        for(int i = 0; i < channels.length; i++) {
            channels[i] = new SampleWindow();
        }
        // Must match the fifteen-slot buffer in SampleWindow; a larger value would index past it.
        windowSize = 15;
        outputs = new float[3];
        distances = new float[3];
    }

    /**
     * Добавить очередную тройку значений
     */
    public final void add(float[] values) {
        SampleWindow[] local = channels;
        // Starts at -1 so the first sample lands in slot 0; after slot 14 it wraps to 0 and
        // overwrites the oldest sample.
        int index = ((cursor + 1) % windowSize);
        cursor = index;
        local[0].setSample(index, values[0]);
        local[1].setSample(index, values[1]);
        local[2].setSample(index, values[2]);
    }

    /**
     * Получить текущее усредненное значение
     */
    public final float[] getAverages() {
        // The same array is returned on every call and overwritten by the next one, so callers
        // must copy values they keep.
        float[] local = outputs;
        SampleWindow[] channels_local = channels;
        local[0] = channels_local[0].getDominantMean();
        local[1] = channels_local[1].getDominantMean();
        local[2] = channels_local[2].getDominantMean();
        return local;
    }


    /**
     * Максимальное удаление значений от среднего
     */
    public final float[] getDistances(float[] values) {
        // Shared output buffer like outputs; the next call overwrites what was returned.
        float[] local = distances;
        SampleWindow[] channels_local = channels;
        local[0] = channels_local[0].maxDistanceTo(values[0]);
        local[1] = channels_local[1].maxDistanceTo(values[1]);
        local[2] = channels_local[2].maxDistanceTo(values[2]);
        return local;
    }
}
