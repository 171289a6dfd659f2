package tiny.lib.billing;

/**
 * Интерфейс для специфичных настроек.
 */
public interface KeyProvider {
    /**
     * Публичный ключ приложения
     */
    String getPublicKey();

    /**
     * Соль
     */
    byte[] getSalt();
}
