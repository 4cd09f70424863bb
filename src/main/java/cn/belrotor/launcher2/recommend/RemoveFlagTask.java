/*
 * A Runnable that calls the owner's download with a null first argument and the stored product id.
 */
package cn.belrotor.launcher2.recommend;

/**
 * Runs the licence check of a paid product with the app hub's own listener, which stores
 * "remove_apphub_flag" from the answer.
 */
class RemoveFlagTask implements Runnable {
    final AppHubManager owner;
    final String productId;

    RemoveFlagTask(AppHubManager owner, String productId) {
        this.owner = owner;
        this.productId = productId;
    }

    @Override
    public void run() {
        owner.download(null, productId);
    }
}
