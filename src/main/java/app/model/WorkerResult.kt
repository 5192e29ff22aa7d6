package app.model

/** The data (expected response) our app needs from the backend worker. */
data class WorkerResult(
    val jobId: String? = "",
    val errorMessage: String? = ""
)
