package forecast.io.weather.core

/**
 * The server to call for the given host: the one named by the system property forecast.server
 * when it is set (the stand-in server of stubs/server), else the host itself.
 */
fun serverUrl(host: String): String = System.getProperty("forecast.server") ?: host
