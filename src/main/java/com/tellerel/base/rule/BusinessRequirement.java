/*
 * Lets requirements be composed into trees. The and, or and not methods each wrap this instance,
 * plus the given requirement where there is one, in a new inner requirement that can itself be
 * composed further, e.g. a.and(b).not(). Nothing is evaluated until isSatisfiedBy is called on the
 * result.
 */
package com.tellerel.base.rule;

public abstract class BusinessRequirement<T> implements Requirement<T> {
	
	public BusinessRequirement<T> and(Requirement<T> spec) {
		return new AndRequirement<T>(this, spec);
	}
	
	public BusinessRequirement<T> or(Requirement<T> spec) {
		return new OrRequirement<T>(this, spec);
	}
	
	public BusinessRequirement<T> not() {
		return new NotRequirement<T>(this);
	}
	
	//Require All requirements to be satisfied.
	class AndRequirement<T> extends BusinessRequirement<T> implements Requirement<T> {
        private Requirement<T> first;
        private Requirement<T> second;
 
        public AndRequirement(Requirement<T> first, Requirement<T> second) {
            this.first = first;
            this.second = second;
        }
 
        @Override
        public boolean isSatisfiedBy(T candidate, Object... args) {
        	// Short-circuits, so second is not checked when first fails; the extra arguments are
        	// not passed on, so both children receive an empty argument array.
        	return first.isSatisfiedBy(candidate) && second.isSatisfiedBy(candidate);
        }
    }
	
	//Require Any one of the requirements to be satisfied.
	class OrRequirement<T> extends BusinessRequirement<T> implements Requirement<T> {
        private Requirement<T> first;
        private Requirement<T> second;
 
        public OrRequirement(Requirement<T> first, Requirement<T> second) {
            this.first = first;
            this.second = second;
        }
 
        @Override
        public boolean isSatisfiedBy(T candidate, Object... args) {
            // Short-circuits: second is checked only when first is not satisfied; arguments are
            // not passed on here either.
            return first.isSatisfiedBy(candidate) || second.isSatisfiedBy(candidate);
        }
    }
	
	//Require the opposite of the requirements to be satisfied.
	class NotRequirement<T> extends BusinessRequirement<T> implements Requirement<T> {
        private final Requirement<T> spec;
        public NotRequirement(Requirement<T> spec) {
            this.spec = spec;
        }
 
        @Override
        public boolean isSatisfiedBy(T candidate, Object... args) {
            // Inverts the wrapped result, calling it without the extra arguments.
            return !spec.isSatisfiedBy(candidate);
        }
    }
}
