package com.garlenor.tools.ejb;

/*
    Application Principal Function
 */

public class EJBSkeleton
{
    /**
     * Starts the tool by creating the main frame; there is no argument handling, so the
     * command-line arguments are never used.
     */
    public static void main(String[] args)
    {
        new EJBSkeletonFrame();
    }
}

/* end of EJBSkeleton.java */
