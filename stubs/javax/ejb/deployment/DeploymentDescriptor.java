/*
 * Stand-in for the EJB 1.0 deployment descriptor classes (javax.ejb.deployment), which no
 * registry serves. It holds what EJBSkeleton sets, so that the descriptor serializes.
 */
package javax.ejb.deployment;

import java.io.Serializable;

/**
 * Setters only here, while the javax.ejb.deployment class also has getters.
 */
public class DeploymentDescriptor implements Serializable
{
    private String enterpriseBeanClassName;
    private String homeInterfaceClassName;
    private String remoteInterfaceClassName;
    private ControlDescriptor controlDescriptors[];

    public void setEnterpriseBeanClassName(String name) {enterpriseBeanClassName = name;}

    public void setHomeInterfaceClassName(String name) {homeInterfaceClassName = name;}

    public void setRemoteInterfaceClassName(String name) {remoteInterfaceClassName = name;}

    public void setControlDescriptors(ControlDescriptor descriptors[]) {controlDescriptors = descriptors;}
}
