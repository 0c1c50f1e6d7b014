package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the ranking of users. Nodes are kept in a hash table by user
 * id and in an unbalanced binary search tree ordered by rating, where each node
 * stores the size of its subtree so the rank can be computed.
 */
public class RankingTracker implements RankingTrackerMBean
{
	/**
	 * Hash table starts with this many buckets and doubles each time the node limit is reached.
	 */
	private static final int INITIAL_TABLE_SIZE = 512;

	/**
	 * Load percentage used to derive the node limit: 512 buckets * 100 / 70 gives a limit of 731
	 * nodes before the table grows.
	 */
	private static final int MAX_TABLE_LOAD = 70;

	private final boolean ascendingRating;

	private final boolean ascendingValue;

	private Node[] table;

	private int nodeLimit;

	private int nodeCount;

	private Node root;

	private final RatingDescriptor ratingDescriptor;

	public RankingTracker(RatingDescriptor rd)
	{
		this.ratingDescriptor = rd;
		ascendingRating = rd.isFlagSet(RatingDescriptor.Flag.RATING_ASCENDING);
		ascendingValue = rd.isFlagSet(RatingDescriptor.Flag.VALUE_ASCENDING);
		table = new Node[INITIAL_TABLE_SIZE];
		// Integer division, so the limit rounds down (51200 / 70 = 731).
		nodeLimit = (INITIAL_TABLE_SIZE * 100) / MAX_TABLE_LOAD;
	}

	public long getRatingTypeId()
	{
		return ratingDescriptor.getRatingTypeId();
	}

	public long getVariantId()
	{
		return ratingDescriptor.getVariantId();
	}

	public int getNodeCount()
	{
		return nodeCount;
	}

	public int getNodeLimit()
	{
		return nodeLimit;
	}

	/**
	 * Reads the root into a local without locking, so the returned size may be stale but never
	 * dereferences a root that became null in between.
	 */
	public int getTreeSize()
	{
		Node root = this.root;
		return root == null ? 0 : root.getSize();
	}

	/**
	 * Walks the whole tree to recount nodes, independent of the stored subtree sizes, so it can be
	 * compared with getTreeSize().
	 */
	public synchronized int calcTreeSize()
	{
		return calcTreeSize(root);
	}

	private int calcTreeSize(Node node)
	{
		if (node == null)
		{
			return 0;
		}
		else
		{
			return 1 + calcTreeSize(node.getLeft()) + calcTreeSize(node.getRight());
		}
	}

	public synchronized int calcTreeDepth()
	{
		return calcDepth(root);
	}

	private int calcDepth(Node node)
	{
		if (node == null)
		{
			return 0;
		}
		else
		{
			return Math.max(calcDepth(node.getLeft()), calcDepth(node.getRight())) + 1;
		}
	}

	/**
	 * The mask clears the sign bit after multiplying, so the index is never negative even when 19
	 * * key overflows.
	 */
	final int hashIndex(int key)
	{
		int index = (19 * key & 0x7FFFFFFF) % table.length;
		return index;
	}

	public RatingDescriptor getRatingDescriptor()
	{
		return ratingDescriptor;
	}

	/**
	 * Adds a rating but does not keep it in the tree if specified.
	 */
	private void addRating(Rating rating, boolean putInTree)
	{
		Node node = new Node(rating.getUserId(), rating.getRatingId(), rating.getRating(), rating
				.getValue());
		if (putInTree)
		{
			root = insertInTree(root, node);
		}
		else
		{
			// A size of -1 marks a node that is in the table but not in the tree; delete and
			// getRanking test for it.
			node.setSize(-1);
		}
		// Every node goes into the table whether or not it is in the tree, so lookups by user id
		// always find it.
		insertInTable(node);
	}

	private void insertInTable(Node node)
	{
		// Growth is checked before inserting; nodeCount is reset to zero because the rehash below
		// re-inserts every node and counts it again.
		if (nodeCount >= nodeLimit)
		{
			Node[] oldTable = table;
			table = new Node[oldTable.length * 2];
			nodeLimit = (table.length * 100) / MAX_TABLE_LOAD;
			nodeCount = 0;
			for (int i = 0; i < oldTable.length; i++)
			{
				for (Node currentNode = oldTable[i]; currentNode != null;)
				{
					// The next link must be saved first because re-inserting overwrites it with
					// the new bucket chain.
					Node nextNode = currentNode.getNext();
					insertInTable(currentNode);
					currentNode = nextNode;
				}
			}
		}
		int hashIndex = hashIndex(node.getUserId());
		node.setNext(table[hashIndex]);
		table[hashIndex] = node;
		++nodeCount;
	}

	public synchronized boolean delete(int userId)
	{
		Node node = findNode(userId);
		if (node == null)
		{
			return false;
		}
		// Only nodes with a positive size are in the tree; a node marked -1 is removed from the
		// table alone.
		if (node.getSize() > 0)
		{
			deleteFromTree(node);
		}
		deleteFromTable(node);
		return true;
	}

	private void deleteFromTable(Node node)
	{
		int hashIndex = hashIndex(node.getUserId());
		Node iterNode = table[hashIndex];
		Node prevNode = null;
		// Assumes the node is in this bucket chain; it is always obtained from findNode on the
		// same table.
		while (iterNode != node)
		{
			Node nextNode = iterNode.getNext();
			prevNode = iterNode;
			iterNode = nextNode;
		}
		if (prevNode == null)
		{
			table[hashIndex] = node.getNext();
		}
		else
		{
			prevNode.setNext(node.getNext());
		}
		--nodeCount;
	}

	private Node findNode(int userId)
	{
		int hashIndex = hashIndex(userId);
		Node node = table[hashIndex];
		while (node != null && node.getUserId() != userId)
		{
			node = node.getNext();
		}
		return node;
	}

	/**
	 * Add rating to table and tree. If the player is not yet in the table is
	 * will be added unconditionally. If present, the node will be replaced by
	 * the specified rating. If the update requested, the node's position in the
	 * tree will be recalculated, otherwise it is removed from the tree. If it's
	 * not added to the tree, the size will be set to -1 (and only removed from
	 * the table on deletion).
	 */
	public synchronized void updateRating(Rating rating, boolean updateTree)
	{
		Node node = findNode(rating.getUserId());
		if (node == null)
		{
			addRating(rating, updateTree);
		}
		else
		{
			// The node is removed from the tree before its rating changes, because deletion
			// searches using the old rating and value.
			if (node.getSize() >= 1)
			{
				deleteFromTree(node);
			}
			// The node keeps its rating id; only rating and value are replaced from the new
			// rating.
			node.setRating(rating.getRating());
			node.setValue(rating.getValue());
			// When updateTree is false the node stays out of the tree with size -1, as
			// deleteFromTree left it.
			if (updateTree)
			{
				root = insertInTree(root, node);
			}
		}
	}

	/**
	 * Returns whether lhs is better than rhs.
	 */
	private boolean isBetter(Node lhs, Node rhs)
	{
		return isBetter(lhs.getUserId(), lhs.getRating(), lhs.getValue(), rhs);
	}

	/**
	 * isBetter for user specifying his own parameters.
	 */
	private boolean isBetter(int userId, long ratingValue, long valueValue, Node node)
	{
		long nodeRating = node.getRating();
		if (ascendingRating)
		{
			/*
			 * If rating is ascending, better means rating smaller. If absolutely
			 * better, answer positively, if worse, answer negatively and return,
			 * so the result does only depend on userId in case of equivalence.
			 */
			if (ratingValue < nodeRating)
			{
				return true;
			}
		}
		else
		{
			/*
			 * Rating descending, better means rating larger.
			 */
			if (ratingValue > nodeRating)
			{
				return true;
			}
		}
		if (ratingValue == nodeRating)
		{
			/*
			 * If ratings are equal and value is ascending, better means value
			 * smaller. Repeat the procedure for the value.
			 */
			long nodeValue = node.getValue();
			if (ascendingValue)
			{
				if (valueValue < nodeValue)
				{
					return true;
				}
			}
			else
			{
				if (valueValue > nodeValue)
				{
					return true;
				}
			}
			if (valueValue == nodeValue)
			{
				/*
				 * If userId's differ, the better one is the one with the smaller
				 * mangled id. If mangled userId equal (userId's are the same),
				 * the same id is not better. If mangled userId's differ, the one
				 * with the smaller mangled Id is better (this can happen for very
				 * large userIds).
				 */
				return (userId * 27644437) < (node.getUserId() * 27644437);
			}
		}
		return false;
	}

	/**
	 * Insert into the tree. Return the root of the tree in the subtree.
	 */
	private Node insertInTree(Node subtree, Node newNode)
	{
		// A leaf is reset fully because a reused node may still carry links and size from an
		// earlier position.
		if (subtree == null)
		{
			newNode.setLeft(null);
			newNode.setRight(null);
			newNode.setSize(1);
			return newNode;
		}
		else
		{
			// Better nodes go left, so an in-order walk lists players from rank 1 downward.
			if (isBetter(newNode, subtree))
			{
				Node oldChild = subtree.getLeft();
				Node newChild = insertInTree(oldChild, newNode);
				if (newChild != oldChild)
				{
					subtree.setLeft(newChild);
				}
			}
			else
			{
				Node oldChild = subtree.getRight();
				Node newChild = insertInTree(oldChild, newNode);
				if (newChild != oldChild)
				{
					subtree.setRight(newChild);
				}
			}
		}
		// Each node on the insertion path grows by one, keeping subtree sizes correct for rank
		// queries.
		subtree.setSize(subtree.getSize() + 1);
		return subtree;
	}

	private void deleteFromTree(Node node)
	{
		root = deleteFromTree(root, node);
		node.setLeft(null);
		node.setRight(null);
		node.setSize(-1);
	}

	/**
	 * The search follows the same comparisons as insertion, so the node must still hold the rating
	 * and value it was inserted with.
	 */
	private Node deleteFromTree(Node subtree, Node node)
	{
		if (subtree.getUserId() == node.getUserId())
		{
			// FIXME: rotate left and right to improve balance!
			Node right = subtree.getRight();
			if (right == null)
			{
				return subtree.getLeft();
			}
			else
			{
				Node left = subtree.getLeft();
				if (left == null)
				{
					return subtree.getRight();
				}
				else
				{
					// When the right child has no left child it takes the deleted node's place
					// directly; its new size is the old subtree size minus the removed node.
					if (right.getLeft() == null)
					{
						right.setLeft(subtree.getLeft());
						right.setSize(subtree.getSize() - 1);
						return right;
					}
					else
					{
						// Every node on the path down to the leftmost node of the right subtree
						// loses one from its size, since that node moves up.
						right.setSize(right.getSize() - 1);
						Node replacementNodeParent = right;
						Node replacementNode = right.getLeft();
						while (replacementNode.getLeft() != null)
						{
							replacementNode.setSize(replacementNode.getSize() - 1);
							replacementNodeParent = replacementNode;
							replacementNode = replacementNode.getLeft();
						}
						// The replacement's right subtree takes its old place as its parent's left
						// child.
						replacementNodeParent.setLeft(replacementNode.getRight());
						replacementNode.setLeft(left);
						replacementNode.setRight(right);
						// Sizes of left and right are already final here, so the replacement's
						// size is recomputed from them.
						replacementNode.setSize(left.getSize() + right.getSize() + 1);
						return replacementNode;
					}
				}
			}
		}
		else
		{
			if (isBetter(node, subtree))
			{
				Node oldChild = subtree.getLeft();
				Node newChild = deleteFromTree(subtree.getLeft(), node);
				if (newChild != oldChild)
				{
					subtree.setLeft(newChild);
				}
			}
			else
			{
				Node oldChild = subtree.getRight();
				Node newChild = deleteFromTree(subtree.getRight(), node);
				if (newChild != oldChild)
				{
					subtree.setRight(newChild);
				}
			}
		}
		// Every ancestor of the removed node shrinks by one.
		subtree.setSize(subtree.getSize() - 1);
		return subtree;
	}

	public synchronized int getRanking(int userId)
	{
		Node node = findNode(userId);
		if (node == null)
		{
			// Returns -1 both for an unknown user and for a user kept out of the tree.
			return -1;
		}
		else if (node.getSize() == -1)
		{
			return -1;
		}
		else
		{
			// Zero-based count of better players plus one; the best player gets rank 1.
			return getRanking(root, node, 0) + 1;
		}
	}

	private int getRanking(Node inSubtree, Node node, int before)
	{
		Node left = inSubtree.getLeft();
		if (inSubtree == node)
		{
			// Players better than this node are those counted so far plus its left subtree.
			return left == null ? before : before + left.getSize();
		}
		if (isBetter(node, inSubtree))
		{
			return getRanking(inSubtree.getLeft(), node, before);
		}
		else
		{
			// Going right skips the left subtree and the current node itself: e.g. a left subtree
			// of 3 adds 4 to the count.
			int r = before + 1 + (left == null ? 0 : left.getSize());
			return getRanking(inSubtree.getRight(), node, r);
		}
	}

	public synchronized Rating getRating(int userId)
	{
		Node node = findNode(userId);
		return (node == null) ? null : nodeToRating(node);
	}

	@Override
	public synchronized long getRawRating(int userId)
	{
		Node node = findNode(userId);
		// An unknown user gets the descriptor's initial rating instead of a null result.
		return (node == null) ? ratingDescriptor.getInitialRating() : node.rating;
	}

	@Override
	public synchronized long getRawValue(int userId)
	{
		Node node = findNode(userId);
		return (node == null) ? ratingDescriptor.getInitialValue() : node.value;
	}

	private Rating nodeToRating(Node node)
	{
		Rating rating = new Rating(node.getRatingId(), node.getUserId(), ratingDescriptor
				.getRatingTypeId());
		rating.setRating(node.getRating());
		rating.setValue(node.getValue());
		return rating;
	}

	public synchronized void verify()
	{
		verifyTree(root);
		if (root == null)
		{
			if (nodeCount != 0)
			{
				throw new RuntimeException("nodeCount not empty in empty tree");
			}
		}
		else
		{
			// nodeCount also counts table-only nodes, so the tree may be smaller but never larger.
			if (root.getSize() > nodeCount)
			{
				throw new RuntimeException("nodeCount=" + nodeCount + ", treeSize=" + root.getSize());
			}
		}
		int tableCount = verifyTable();
		if (tableCount < nodeCount)
		{
			throw new RuntimeException("nodeCount=" + nodeCount + ", tableCount=" + tableCount);
		}
	}

	private void verifyTree(Node node)
	{
		if (node == null)
		{
			return;
		}
		Node left = node.getLeft();
		Node right = node.getRight();

		int count = 1;
		if (left != null)
		{
			count += left.getSize();
			// The left child must rank better and the right child must not, matching the ordering
			// used on insert.
			if (!isBetter(left, node))
			{
				throw new RuntimeException("Order fault: " + left + " > " + node);
			}
			verifyTree(left);
		}
		if (right != null)
		{
			count += right.getSize();
			if (isBetter(right, node))
			{
				throw new RuntimeException("Order fault: " + right + " < " + node);
			}
			verifyTree(right);
		}
		if (count != node.getSize())
		{
			throw new RuntimeException("size mismatch: " + count + " != " + node.getSize());
		}
	}

	private int verifyTable()
	{
		int count = 0;
		for (int i = 0; i < table.length; i++)
		{
			for (Node node = table[i]; node != null; node = node.getNext())
			{
				int hashIndex = hashIndex(node.getUserId());
				if (hashIndex != i)
				{
					throw new RuntimeException("Hash fault: " + node.getUserId() + " at " + i
							+ " but should be at " + hashIndex);
				}
				++count;
			}
		}
		return count;
	}

	public synchronized void printTree()
	{
		printTree(root, 0);
	}

	private void printTree(Node node, int depth)
	{
		if (node == null)
		{
			return;
		}
		for (int i = 0; i < depth; i++)
		{
			System.err.print("  ");
		}
		// Calls the public ranking lookup for each node, so printing costs one rank query per
		// node.
		int rank = getRanking(node.getUserId());
		int size = 0;
		int leftSize = node.getLeft() == null ? 0 : node.getLeft().getSize();
		int rightSize = node.getRight() == null ? 0 : node.getRight().getSize();
		size = leftSize + 1 + rightSize;
		System.err.print(node + ", rank=" + rank);
		if (size != node.getSize())
		{
			System.err.print(" SIZE MISMATCH: left=" + leftSize + ", right=" + rightSize);
		}
		System.err.println();
		printTree(node.getLeft(), depth + 1);
		printTree(node.getRight(), depth + 1);
	}

	/**
	 * Fetches the ratings ranked from {@code from} to {@code to}, both
	 * inclusive. Ranks start at 1, so a call with 1 starts at the best ranked
	 * player.
	 * 
	 * @param from
	 *            Rank of first rating.
	 * @param to
	 *            Rank of last rating.
	 * @return List with ratings.
	 */
	public synchronized List<Rating> getRatingsInWindow(int from, int to)
	{
		List<Rating> ratings = new ArrayList<Rating>();
		// Converts 1-based inclusive ranks to 0-based before walking: ranks 1 to 10 become 0 to 9.
		addRatingsInWindow(root, from - 1, to - 1, 0, ratings);
		return ratings;
	}

	/**
	 * Adds the ratings whose zero-based rank lies between from and to, both
	 * inclusive. The offset is the number of all elements before the subtree
	 * found.
	 */
	private void addRatingsInWindow(Node node, int from, int to, int offset, List<Rating> ratings)
	{
		if (node == null)
		{
			return;
		}
		Node left = node.getLeft();
		// Zero-based rank of this node: all nodes before the subtree plus its left subtree.
		int ranking = offset + (left == null ? 0 : left.getSize());
		// The left subtree only holds ranks below this node's, so it is skipped when this node is
		// already below the window start.
		if (ranking >= from)
		{
			addRatingsInWindow(left, from, to, offset, ratings);
			if (ranking <= to)
			{
				ratings.add(nodeToRating(node));
			}
		}
		// The right subtree only holds ranks above this node's, so it is skipped once this node
		// reaches the window end.
		if (ranking < to)
		{
			addRatingsInWindow(node.getRight(), from, to, ranking + 1, ratings);
		}
	}

	/**
	 * One entry serves both structures: next links the hash bucket chain, left and right link the
	 * tree, size counts the subtree or is -1 when out of the tree.
	 */
	private class Node
	{
		private Node next;

		private Node left;

		private Node right;

		private final int userId;

		private final int ratingId;

		private long rating;

		private long value;

		private int size;

		public Node(int userId, int ratingId, long rating, long value)
		{
			this.userId = userId;
			this.ratingId = ratingId;
			this.rating = rating;
			this.value = value;
			this.size = 1;
		}

		public int getUserId()
		{
			return userId;
		}

		public int getRatingId()
		{
			return ratingId;
		}

		public long getRating()
		{
			return rating;
		}

		public void setRating(long rating)
		{
			this.rating = rating;
		}

		public long getValue()
		{
			return value;
		}

		public void setValue(long value)
		{
			this.value = value;
		}

		public int getSize()
		{
			return size;
		}

		public void setSize(int size)
		{
			this.size = size;
		}

		public Node getLeft()
		{
			return left;
		}

		public void setLeft(Node left)
		{
			this.left = left;
		}

		public Node getRight()
		{
			return right;
		}

		public void setRight(Node right)
		{
			this.right = right;
		}

		public Node getNext()
		{
			return next;
		}

		public void setNext(Node next)
		{
			this.next = next;
		}

		@Override
		public String toString()
		{
			return "userId=" + userId + ", rating=" + rating + ", value=" + value + ", size=" + size;
		}
	}

	private static final long LOG_RATING_TYPE_ID = 8218770656515326951L;

	void log(String message, Object... args)
	{
		// Log output is printed only for the one rating type with this id.
		if (ratingDescriptor.getRatingTypeId() == LOG_RATING_TYPE_ID)
		{
			System.err.println(String.format(message, args));
		}
	}
}
