package adserver;

/** Stand-in package for the SDK's back end; filled by the stand-in server. */
final class Placeholder {
}
