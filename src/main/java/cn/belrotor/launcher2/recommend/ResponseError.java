package cn.belrotor.launcher2.recommend;

class ResponseError {
    RecommendCallback background;
    RecommendCallback postExecute;
    ResponseError(RecommendCallback bg, RecommendCallback protect) {
        background = bg;
        postExecute = protect;
    }
}
