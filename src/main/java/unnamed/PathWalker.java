/*
 * Plans a route in legs and hands it out node by node. The constructor searches between unlinked
 * copies of the start and end positions and keeps that result as waypoints. It then plans the
 * first real leg from startNode toward waypoint 1. advance returns the current node and, while
 * nodes remain and no leg has failed, plans the next leg from the current path's last node,
 * replacing path. Legs are found by a best-first search capped by maxExpansions.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PathWalker {
	
	/**
	 * search gives up and returns null once this many nodes are closed.
	 */
	private int maxExpansions = 180;
	
	private int position;
	
	private PathNode[] path;
	
	private PathNode startNode;
	
	private boolean canExtend;
	
	private int segment;
	
	private PathNode[] waypoints;

	public PathWalker(PathNode startNode, PathNode endNode, int maxSteps) {
		this.startNode = startNode;
		
		// Parentless copies at the two positions, so the coarse search starts from a clean tree
		// rather than from startNode's existing links.
		PathNode tempStart = PathNode.createEdge(null, (byte) -1, startNode.getX(), startNode.getY());
		PathNode tempEnd = PathNode.createEdge(null, (byte) -2, endNode.getX(), endNode.getY());
		
		PathNode resultNode = search(tempStart, tempEnd, true);
		
		this.waypoints = flattenPath(resultNode);
		this.segment = 0;
		this.position = Integer.MAX_VALUE;
		this.canExtend = true;
		
		extendTo(this.startNode);
		
		this.position = 0;
		
		// Consumes node 0, the leg's start, so next() then returns the first step to move to.
		advance();
	}

	public final boolean hasNext() {
		return this.path != null && this.position < this.path.length;
	}

	public final PathNode next() {
		if (!hasNext()) return null;
		return nodeAt(this.position);
	}

	public final PathNode advance() {
		PathNode node = next();
		this.position++;
		
		// Once an extension fails, canExtend stays false, and no further legs are planned.
		if (hasNext() && this.canExtend) {
			PathNode last = nodeAt(this.path.length - 1);
			extendTo(last);
		}
		
		return node;
	}

	private boolean extendTo(PathNode node) {
		this.canExtend = this.canExtend && extendPath(node);
		return this.canExtend;
	}

	private boolean extendPath(PathNode start) {
		// segment is pre-incremented, and waypoint 0 is the start itself, so the first leg targets
		// waypoint 1. The result is false once every waypoint has been used.
		if (start == null || this.waypoints == null || ++this.segment >= this.waypoints.length) return false;
		
		PathNode target = this.waypoints[this.segment];
		int[] pos = target.getPosition();
		
		PathNode next = PathNode.createNode(null, pos[0], pos[1], false, 1, 0);
		
		boolean isLast = this.segment == this.waypoints.length - 1;
		this.path = flattenPath(search(start, next, isLast));
		
		// A failed middle leg is skipped by aiming from the same start at the next waypoint. A
		// failed final leg is retried toward the nearest free cell reported by MapScreen.instance,
		// and only fails if that search also fails.
		if (this.path == null) {
			if (!isLast) {
				return extendPath(start);
			}
			
			pos = MapScreen.instance.findNearestFree(pos[0], pos[1], null);
			next = PathNode.createNode(null, pos[0], pos[1], false, 1, 0);
			
			this.path = flattenPath(search(start, next, true));
			if (this.path == null) return false;
		}
		
		return true;
	}

	/**
	 * The comparison is <=, so among equal costs the last node in Hashtable enumeration order
	 * wins.
	 */
	private static PathNode closestNode(Enumeration nodes, PathNode target) {
		PathNode best = null;
		int bestDist = Integer.MAX_VALUE;
		
		while (nodes.hasMoreElements()) {
			PathNode current = (PathNode) nodes.nextElement();
			
			int dist = current.costFrom(target);
			
			if (dist <= bestDist) {
				bestDist = dist;
				best = current;
			}
		}
		
		return best;
	}

	/**
	 * Follows parent links back to the root and inserts each node at the front, so the array runs
	 * from root to node. A null node yields null.
	 */
	private static PathNode[] flattenPath(PathNode node) {
		Vector path = new Vector();
		
		while (node != null) {
			path.insertElementAt(node, 0);
			node = node.getParent();
		}
		
		PathNode[] result;
		if (path.size() > 0) {
			result = new PathNode[path.size()];
			path.copyInto(result);
		} else {
			result = null;
		}
		
		return result;
	}

	/**
	 * Open and closed sets are keyed by hashCode, so two nodes with equal hash codes count as the
	 * same node. Each round expands the open node with the lowest costFrom(end). When singleTarget
	 * is false, end is first switched to the nearest node from end.flatten().
	 */
	private PathNode search(PathNode start, PathNode end, boolean singleTarget) {
		Hashtable openSet = new Hashtable();
		openSet.put(new Integer(start.hashCode()), start);
		
		Hashtable closedSet = new Hashtable();
		Vector targetVec;
		
		if (singleTarget) {
			targetVec = new Vector();
			targetVec.addElement(end);
		} else {
			targetVec = end.flatten();
		}
		
		while (openSet.size() > 0 && closedSet.size() < this.maxExpansions) {
			PathNode current = closestNode(openSet.elements(), end);
			
			for (int j = 0; j < targetVec.size(); ++j) {
				PathNode t = (PathNode) targetVec.elementAt(j);
				if (current.distance(t) < current.distance(end)) {
					end = t;
				}
			}
			
			if (current.samePosition(end)) return current;
			
			openSet.remove(new Integer(current.hashCode()));
			closedSet.put(new Integer(current.hashCode()), current);
			
			PathNode[] neighbors = current.getNeighbors(start, end, false, 0, 0);
			
			for (int i = 0; i < neighbors.length; ++i) {
				// A cost of Integer.MAX_VALUE marks a neighbour that cannot lead to end, so it is
				// skipped.
				if (neighbors[i].costFrom(end) == Integer.MAX_VALUE) continue;
				
				Integer hash = new Integer(neighbors[i].hashCode());
				boolean inOpen = openSet.containsKey(hash);
				boolean inClosed = !inOpen && closedSet.containsKey(hash);
				
				if (!inOpen && !inClosed) {
					openSet.put(hash, neighbors[i]);
					current.addChild(neighbors[i], false, 0, 0);
					continue;
				}
				
				PathNode known = (PathNode) (inOpen ? openSet : closedSet).get(hash);
				// An already-known node is attached under current only when its cost to end is
				// higher than the new neighbour's.
				boolean better = known.costFrom(end) > neighbors[i].costFrom(end);
				
				if (better) {
					current.addChild(known, false, 0, 0);
				}
			}
		}
		
		return null;
	}

	private PathNode nodeAt(int index) {
		// Out-of-range indices yield null, but path itself must already be non-null.
		return (index >= 0 && index < this.path.length) ? this.path[index] : null;
	}
}
