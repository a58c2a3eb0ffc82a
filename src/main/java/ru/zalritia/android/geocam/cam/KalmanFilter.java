package ru.zalritia.android.geocam.cam;

/**
 * One-dimensional Kalman filter with transition and measurement factors of 1 and process noise 2.
 * reset seeds the estimate with covariance 0.5, and each update predicts, then blends in the
 * measurement by the gain.
 */
public final class KalmanFilter {
  public double estimate;
  public double covariance;

  public double processNoise;
  public double measurementNoise;
  public double measurementFactor;
  public double transitionFactor;

  public double predictedState;
  public double predictedCovariance;

  public KalmanFilter(double measurementNoise) {
    this.processNoise = 2.0D;

    this.measurementNoise = measurementNoise;
    this.transitionFactor = 1.0D;
    this.measurementFactor = 1.0D;
  }

  public final void reset(double value) {
    this.estimate = value;
    this.covariance = 0.5D;
  }

  /**
   * After reset(0) with measurement noise 4, the predicted covariance is 2.5 and the gain 2.5 /
   * 6.5 = 0.385. A measurement of 10 then gives an estimate of 3.85 and a covariance of 1.54.
   */
  public final void update(double measurement) {
    this.predictedState = this.transitionFactor * this.estimate;
    this.predictedCovariance = this.transitionFactor * this.covariance * this.transitionFactor
    							+ this.processNoise;
    double gain = this.measurementFactor * this.predictedCovariance
    		/ (this.measurementFactor * this.predictedCovariance * this.measurementFactor
    			+ this.measurementNoise);
    this.estimate = this.predictedState + (measurement - this.measurementFactor * this.predictedState) * gain;
    this.covariance = (1.0D - gain * this.measurementFactor) * this.predictedCovariance;
  }
}
