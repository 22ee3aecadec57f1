package com.dralatec.traceback.integrations.facebookan;

/**
 * Created by FacebookTracebackListener.initialize; what it tracks is not in this commit.
 */
final class FieldScanner {
}
