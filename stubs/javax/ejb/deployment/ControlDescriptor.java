/*
 * Stand-in for the EJB 1.0 deployment descriptor classes (javax.ejb.deployment), which no
 * registry serves. It holds what EJBSkeleton sets, so that the descriptor serializes.
 */
package javax.ejb.deployment;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ControlDescriptor implements Serializable
{
    private String methodName;
    private int transactionAttribute;

    /**
     * Method is not Serializable, so its name is kept; null stands for every method of the bean.
     */
    public void setMethod(Method method) {methodName = (method == null) ? null : method.getName();}

    public void setTransactionAttribute(int attribute) {transactionAttribute = attribute;}
}
