package app.resources.annotation

/**
 * 标注的 Activity / Fragment 在创建时注册 EventBus，销毁时注销
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoTrack
