package app.server

/**
 * 网络请求地址
 */
object ApiUrls {

    /**
     * isDebug is fixed to false, so every host below uses its non-test branch.
     */
    val isDebug = false

    /**
     * The API host can be set from outside through the system property "api.host"
     * (e.g. http://127.0.0.1:8080), the address page's host included; without it the hosts below are used.
     */
    private val hostSetting: String? = System.getProperty("api.host")

    val baseUrl: String = hostSetting ?: if (isDebug) "https://test.books.example" else "https://books.example"
    val hostUrl: String = hostSetting ?: if (isDebug) "https://test.books.example" else "https://books.example"
    val apiUrl: String = "${hostUrl}/api/"
    val bookDetailUrl = "${hostUrl}/h5/#/book-details?bookId="
    val courseDetailUrl = "${hostUrl}/h5/#/course-details?courseId="
    val userAgreementUrl = "${hostUrl}/resource/UserAgreement.html"
    val vipPolicyUrl = "${hostUrl}/resource/VipPolicy.html"
    val versionJsonUrl = "${hostUrl}/resource/app_version_android.json"
    val epubUrl = "${hostUrl}/h5/#/epub?url="

    /**
     * Both branches give the same host, so isDebug only changes the page file name.
     */
    val addressIndexUrl = (hostSetting ?: if (isDebug) {
        "https://portal.example"
    } else {
        "https://portal.example"
    }) + "/hiapp/${if (isDebug) "testAddressIndex.html" else "addressIndex.html"}"

    fun getCheckCodeUrl(): String {
        return "file:///android_asset/check_code.html"
    }
}
