package mobi.ralvoto.verify.strategy.grace;

import mobi.ralvoto.verify.strategy.offline.OfflineResultHandler;

/**
 * Mode-1 handler in the default manager; handled as offline, the mode unknown modes fall back to.
 */
public class GraceResultHandler extends OfflineResultHandler {
}
