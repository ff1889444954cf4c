package BoardTest;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.manipulation.Ordering;
import org.junit.runner.manipulation.Sorter;

/**
 * The board test programs' test order: ScanChainAnalysis, then ConnectToTarget, then the other
 * tests in JUnit's own order. The other tests use the target that ConnectToTarget connects.
 */
public class ConnectionTestsFirst extends Sorter implements Ordering.Factory {

	static final List<String> FIRST_TESTS = Arrays.asList("ScanChainAnalysis", "ConnectToTarget");

	public ConnectionTestsFirst() {
		// The sort is stable, so the other tests keep the order JUnit gave them.
		super(Comparator.comparingInt((Description test) -> FIRST_TESTS.contains(test.getMethodName())
				? FIRST_TESTS.indexOf(test.getMethodName()) : FIRST_TESTS.size()));
	}

	public Ordering create(Ordering.Context context) {
		return this;
	}
}
