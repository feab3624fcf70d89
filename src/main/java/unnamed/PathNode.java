package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node in path-finding graph
 */
public final class PathNode
{
    // Node types
    private static final int NORMAL = 0;
    private static final int EDGE = 1;
    
    // Node attributes
    private int type;
    private int x;
    private int y;
    private byte direction;
    private PathNode parent;
    private Vector children;
    private int cost;

    /**
     * Create a new node by connecting it to parent
     */
    private PathNode(PathNode parent, int type)
    {
        this.type = type;
        this.parent = parent;

        this.children = new Vector();
    }
    
    /**
     * Connect newChild node to this node
     */
    public final void addChild(PathNode newChild, boolean padding, int w, int h)
    {
        this.children.addElement(newChild);
        newChild.propagate(this, padding, w, h);
    }

    /**
     * Distance from other node to this one
     * @return |x2 - x1| + |y2 - y1|
     */
    public final int distance(PathNode other)
    {
        return Math.abs(other.x - this.x) + Math.abs(other.y - this.y);
    }
    
    /**
     * List the nodes that can be reached from this one
     * @return neighbouring nodes
     */
    public final PathNode[] getNeighbors(PathNode start, PathNode goal, boolean padding, int w, int h)
    {
        PathNode[] array;

        // Normal nodes expand to the four grid neighbours; edge nodes expand along direction
        // patterns from the tile map.
        if (this.type == NORMAL)
        {
            // This is a normal node
            array = new PathNode[4];

            // The four orthogonal neighbours
            array[0] = createNode(this, this.x - 1, this.y, padding, w, h);
            array[1] = createNode(this, this.x + 1, this.y, padding, w, h);
            array[2] = createNode(this, this.x, this.y - 1, padding, w, h);
            array[3] = createNode(this, this.x, this.y + 1, padding, w, h);
        }
        else
        {
            // Create array of all neighbor edges or ends
            byte[] pattern;
            
            // Own edge direction
            byte dir = this.getDirection();
            
            if (dir != -1)
            {
                pattern = MapScreen.instance.getRightPattern(dir);
            }
            else
            {
                // Find edge direction by using current position
                pattern = MapScreen.instance.getLeftPattern(this.getTileCode());
            }
            
            // Determine if goal destination can be accessed
            boolean canGoal;
            
            byte ownDir = this.getDirection();
            byte goalDir = goal.getDirection();
            
            // Four cases: each side may lie on an edge tile or not; a direction of -1 means the
            // tile has no edge flag.
            if (ownDir == -1 || goalDir == -1)
            {
                if (ownDir != -1 && goalDir == -1)
                {
                    byte[] left = MapScreen.instance.getLeftPattern(goal.getTileCode());
                    
                    canGoal = false;
                    
                    for (int i = 0; i < left.length; i++)
                    {
                        if (left[i] == ownDir)
                        {
                            canGoal = true;
                            break;
                        }
                    }
                }
                else if (ownDir == -1 && goalDir != -1)
                {
                    byte[] left = MapScreen.instance.getLeftPattern(this.getTileCode());
                    
                    canGoal = false;
                    
                    for (int i = 0; i < left.length; i++)
                    {
                        if (left[i] == goalDir)
                        {
                            canGoal = true;
                            break;
                        }
                    }
                }
                else if (ownDir == -1 && goalDir == -1)
                {
                    // Two nodes off any edge can reach each other only when they share the same
                    // tile code.
                    canGoal = this.getTileCode() == goal.getTileCode();
                }
                else
                {
                    canGoal = false;
                }
            }
            else
            {
                //  Check if edges are in the same directions
                if (ownDir == goalDir)
                {
                    canGoal = true;
                }
                else
                {
                    byte[] dirs = MapScreen.instance.getRightPattern(ownDir);
                    
                    canGoal = false;
                    
                    for (int i = 0; i < dirs.length; i++)
                    {
                        if (dirs[i] == goalDir)
                        {
                            canGoal = true;
                            break;
                        }
                    }
                }
            }
            
            if (canGoal)
            {
                // Add direction to goal
                byte[] temp = new byte[pattern.length + 1];
                System.arraycopy(pattern, 0, temp, 0, pattern.length);
                temp[pattern.length] = goal.direction;
                pattern = temp;
            }
            
            array = new PathNode[pattern.length];
            
            // Create edge nodes toward neighbors
            for (int i = 0; i < array.length; i++)
            {
                // Normal move or goal connection
                int[] pos;
                
                // Codes other than -2 are resolved through the tile map's entry coordinates; -2
                // takes the goal's own position.
                if (pattern[i] != -2)
                {
                    // Within closed region
                    pos = MapScreen.instance.getEntryCoords(pattern[i]);
                }
                else
                {
                    // Crossing to goal
                    pos = goal.getPosition();
                }
                
                array[i] = createEdge(this, pattern[i], pos[0], pos[1]);
            }
        }

        return array;
    }
    
    /**
     * Ascertain whether other node is located at the same spot on the map
     */
    public final boolean samePosition(PathNode other)
    {
        return (this.x == other.x && this.y == other.y);
    }

    /**
     * Provide a list of sub-grid edges exposed by a normal node
     */
    public final Vector flatten()
    {
        if (this.type == NORMAL)
        {
            // Create list of all neighbor edges or ends
            Vector edges = new Vector();
            
            // Tile at this position
            byte tile = MapScreen.instance.getTileByte(this.x, this.y);
            
            // The high bit flags a region tile; the low seven bits are passed on as the region
            // code.
            if ((tile & 0x80) != 0)
            {
                MapScreen.instance.collectRegion((byte)(tile & (~0x80)), this.x, this.y, edges);
            }
            else
            {
                // Only this node itself
                edges.addElement(this);
            }
            
            return edges;
        }
        else
        {
            // Node is edge itself
            Vector v = new Vector();
            v.addElement(this);
            
            return v;
        }
    }

    /**
     * Cost of this node plus the distance to the given node
     */
    public final int costFrom(PathNode from)
    {
        // Integer.MAX_VALUE marks an unreachable node and is kept as is, so adding a distance
        // cannot overflow into a negative cost.
        return (this.cost == Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : this.cost + distance(from));
    }
    
    /**
     * Get parent node
     */
    public final PathNode getParent()
    {
        return this.parent;
    }
    
    /**
     * Get current X position
     */
    public final int getX()
    {
        return this.x;
    }
    
    /**
     * Get current Y position
     */
    public final int getY()
    {
        return this.y;
    }
    
    /**
     * Encode type-neutral hash of this class
     * @return encoded integer
     */
    public final int hashCode()
    {
        // Normal nodes hash by packed position, for example x=3, y=5 gives 196613; edge nodes hash
        // by direction only, so edges sharing a direction collide.
        return (this.type == NORMAL
                ? (this.x << 16) + this.y
                : this.direction);
    }
    
    // Set new parent in sub-tree
    private void propagate(PathNode parent, boolean padding, int w, int h)
    {
        // Re-parenting recomputes this cost and then pushes it down the whole subtree, since each
        // child cost depends on its parent's.
        this.parent = parent;
        this.updateCost(padding, w, h);
        
        for (Enumeration e = this.children.elements(); e.hasMoreElements(); )
        {
            ((PathNode)e.nextElement()).propagate(this, padding, w, h);
        }
    }
    
    // Update current cost using current parent
    private void updateCost(boolean padding, int w, int h)
    {
        // Find cost from parent
        int parentCost = (this.parent == null
                          ? 0
                          : this.parent.cost);
        
        // An unreachable parent makes every descendant unreachable too.
        if (parentCost == Integer.MAX_VALUE)
        {
            this.cost = Integer.MAX_VALUE;
            return;
        }
        
        // Calculate distance to parent
        int dist = (this.parent != null
                    ? (this.samePosition(this.parent)
                       ? 0
                       : (MapScreen.instance.isBlocked(this.x, this.y)
                          ? Integer.MAX_VALUE
                          : this.parent.distance(this)))
                    : 0);
        
        if (dist == Integer.MAX_VALUE)
        {
            this.cost = Integer.MAX_VALUE;
        }
        else
        {
            this.cost = parentCost + dist;
        }
    }
    
    /**
     * Create new normal node connected to parent node
     */
    public static PathNode createNode(PathNode parent, int x, int y, boolean padding, int w, int h)
    {
        PathNode temp = new PathNode(parent, NORMAL);
        temp.x = x;
        temp.y = y;
        // The cost is computed right away from the parent, so the parent's cost must already be
        // current.
        temp.updateCost(padding, w, h);
        return temp;
    }
    
    /**
     * Create edge node connected to parent node
     */
    public static PathNode createEdge(PathNode parent, byte direction, int x, int y)
    {
        PathNode temp = new PathNode(parent, EDGE);
        temp.direction = direction;
        temp.x = x;
        temp.y = y;
        // Edge nodes ignore padding and size; only blocking and distance affect their cost.
        temp.updateCost(false, 0, 0);
        return temp;
    }
    
    /**
     * Get direction of the tile under this node
     * @return -1, if the tile has no edge flag
     */
    private byte getDirection()
    {
        byte tile = this.getTileCode();
        // A tile with the high bit clear reports -1; otherwise the low seven bits give the
        // direction.
        return (((tile & 0x80) != 0) ? (byte)(tile & ~0x80) : -1);
    }
    
    /**
     * Get node's tile coordinates
     * @return int[]{x, y}
     */
    public final int[] getPosition()
    {
        return new int[]{ this.x, this.y };
    }
    
    /**
     * Get the byte value of the tile at this node's position
     */
    private byte getTileCode()
    {
        return MapScreen.instance.getTileByte(this.x, this.y);
    }
}
