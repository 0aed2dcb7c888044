package com.veltebex.job.model

/**
 * Empty row for lists whose content sits in their header.
 */
class Dummy
