/*
 * Names the temp files that hold entered bean text; each name is prefix, bean base name, then
 * suffix, e.g. _tmpAccountEJBSource._tmp.
 */
package com.garlenor.tools.ejb;

/*
    Application Constants
 */

interface EJBSkeletonConstants
{
    String TEMP_FILE_PREFIX = "_tmp";
    String TEMP_SOURCE_SUFFIX = "EJBSource." + TEMP_FILE_PREFIX;
    String TEMP_FIELDS_SUFFIX = "EJBFields." + TEMP_FILE_PREFIX;
    String TEMP_PK_FIELDS_SUFFIX = "EJBPkFields." + TEMP_FILE_PREFIX;
    String TEMP_CMP_FIELDS_SUFFIX = "EJBCmpFields." + TEMP_FILE_PREFIX;
}

/* end of EJBSkeletonConstants.java */
