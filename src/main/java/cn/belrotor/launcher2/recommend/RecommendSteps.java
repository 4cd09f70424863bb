/*
 * Pairs the callback that RecommendTask runs on its worker thread with the one it runs on the main
 * thread afterwards.
 */
package cn.belrotor.launcher2.recommend;

class RecommendSteps {
    RecommendCallback background;
    RecommendCallback postExecute;
    RecommendSteps(RecommendCallback background, RecommendCallback postExecute) {
        this.background = background;
        this.postExecute = postExecute;
    }
}
