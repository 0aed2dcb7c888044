package com.veltebex.job.model

/**
 * Posted on EventBus when a job is collected or uncollected.
 */
class CollectEvent
