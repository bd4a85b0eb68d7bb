/*
 * Stand-in for the EJB 1.0 deployment descriptor classes (javax.ejb.deployment), which no
 * registry serves. It holds what EJBSkeleton sets, so that the descriptor serializes.
 */
package javax.ejb.deployment;

import java.lang.reflect.Field;

public class EntityDescriptor extends DeploymentDescriptor
{
    private String primaryKeyClassName;
    private boolean reentrant;
    private String containerManagedFields[];

    public void setPrimaryKeyClassName(String name) {primaryKeyClassName = name;}

    public void setReentrant(boolean reentrant) {this.reentrant = reentrant;}

    /**
     * Field is not Serializable, so the field names are kept; a null slot stays null.
     */
    public void setContainerManagedFields(Field fields[])
    {
        containerManagedFields = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i] != null) containerManagedFields[i] = fields[i].getName();
        }
    }
}
