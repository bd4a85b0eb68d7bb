/*
 * Stand-in for the EJB 1.0 deployment descriptor classes (javax.ejb.deployment), which no
 * registry serves. It holds what EJBSkeleton sets, so that the descriptor serializes.
 */
package javax.ejb.deployment;

public class SessionDescriptor extends DeploymentDescriptor
{
    public static final int STATELESS_SESSION = 0;
    public static final int STATEFUL_SESSION = 1;

    private int sessionTimeout;
    private int stateManagementType;

    public void setSessionTimeout(int seconds) {sessionTimeout = seconds;}

    public void setStateManagementType(int type) {stateManagementType = type;}
}
