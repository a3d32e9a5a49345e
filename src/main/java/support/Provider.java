package support;

public interface Provider {
  Object get();
}
