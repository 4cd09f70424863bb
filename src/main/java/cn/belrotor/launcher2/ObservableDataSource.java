package cn.belrotor.launcher2;

/**
 * A source that observers can watch and that resolves a value for a given parameter.
 */
public interface ObservableDataSource {
    void addObserver(DataObserver observer);
    void removeObserver(DataObserver observer);
    Object resolve(Object param);
}
