package jp.selmelor.supporttool.process;

public final class FeatureFlags {

    public enum Feature {
        KEYBOARD(1),
        PINNING(2),
        SYSTEM(4),
        OBJECT(8),
        SENSOR(16);

        // Bit mask of the feature.
        public final int bits;

        Feature(int value) {
            this.bits = value;
        }
    }

}
