package unnamed;

/**
 * Selects the public constructors of DeleteFileTask and InstallStatusReceiver; callers pass null.
 */
public final class AccessMarker {
}
