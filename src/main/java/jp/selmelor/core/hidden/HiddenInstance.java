package jp.selmelor.core.hidden;

/**
 * Made only through InstanceFactory, which reaches its private constructor.
 */
public final class HiddenInstance {

    private HiddenInstance() {
    }
}
